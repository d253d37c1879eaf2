/*
 * Rewarded-video displayer for a MoPub win. Loading and readiness are read from the mediator's
 * loaded state. Showing runs the bidder's pre-show step, then asks the mediator to play the video
 * with this displayer attached. Any exception during show becomes a failed video, and GIAds is
 * told the displayer finished.
 */
package com.elravo.giads.mediators.mopub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giservices.utils.GILogger;

public class MopubRewardedDisplayer implements AdsDisplayer {

    private MopubMediator integration;
    private MopubRewardedBidder bidder;
    private AdsSlot slot;
    private AdsDisplayListener displayListener;
    private GIAds ads;

    public MopubRewardedDisplayer(MopubMediator integration, AdsSlot slot, AdsBidder bidder) {
        this.integration = integration;
        this.slot = slot;
        // The bidder must be a MopubRewardedBidder or the constructor throws ClassCastException.
        this.bidder = (MopubRewardedBidder) bidder;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void RequestVideo(Context context, AdsLoadCallback callback) {
        // Only reports the mediator's current state; no load is started here.
        if(integration.isLoaded()) {
            callback.OnRequestSuccess();
        } else {
            callback.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener listener) {
        try {
            bidder.onBeforeShow(activity);
            displayListener = listener;
            this.ads = ads;
            integration.showRewardedVideo(activity, listener, this);
        } catch (Exception e) {
            GILogger.d("Failed to show mopub: " + e.getMessage());
            listener.OnVideoFailed(e.getMessage());
            // After the listener fails, GIAds is told this displayer finished, using the ads
            // passed to this call.
            ads.DisplayerFinished(this, false, false);
        }
    }

    @Override
    public boolean IsVideoPrepared() {
        return integration.isLoaded();
    }

    @Override
    public AdsBidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetPlacement() {
        return integration.getUnitId();
    }

    @Override
    public AdsSlot GetSlot() {
        return slot;
    }

    @Override
    public String GetAdID() {
        // Ad id and FID are always empty for this displayer.
        return "";
    }

    @Override
    public String GetFID() {
        return "";
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }
}
