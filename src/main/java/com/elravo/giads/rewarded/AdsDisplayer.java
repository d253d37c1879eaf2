package com.elravo.giads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;

/**
 * Shows the rewarded video an auction winner prepared. RequestVideo loads it, ShowVideo plays it
 * and reports to the listener and to GIAds.DisplayerFinished.
 */
public interface AdsDisplayer {
    String GetAdID();
    Bidder GetBidder();
    String GetFID();
    String GetPlacement();
    AdsSlot GetSlot();
    boolean IsOutofTime();
    boolean IsVideoPrepared();
    void OnActivityResult(int requestCode, int resultCode, Intent data);
    void RequestVideo(Context context, RequestCallback callback);
    void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener listener);
}
