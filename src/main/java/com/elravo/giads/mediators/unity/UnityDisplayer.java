/*
 * Adapts UnityMediator to the rewarded AdsDisplayer contract for one auction win. RequestVideo and
 * IsVideoPrepared report readiness from the mediator's enabled placements. ShowVideo records the
 * win, stores the listener and ads manager, signals the start and asks the mediator to show its
 * best placement. The mediator then reports the outcome through notifyCancelled, notifyFailed or
 * notifyFinished. Each of these needs ShowVideo to have stored the listener first, and each
 * forwards the outcome and then ends the display with DisplayerFinished.
 */
package com.elravo.giads.mediators.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.utils.GILogger;

public class UnityDisplayer implements AdsDisplayer {
    private GIAds ads;
    private AdsDisplayListener listener;
    private AdsSlot slot;
    private UnityBidder bidder;
    private UnityMediator unityMediator;

    public UnityDisplayer(UnityMediator unityMediator, AdsSlot slot, Bidder bidder) {
        this.unityMediator = unityMediator;
        this.slot = slot;
        // UnityBidder.createDisplayer passes itself, so the cast holds on that path.
        this.bidder = (UnityBidder)bidder;
    }

    @Override
    public void RequestVideo(Context context, RequestCallback listener) {
        // "Prepared" only means the mediator has an enabled placement.
        if(unityMediator.isReady()) {
            listener.onRequestCompleted();
        } else {
            listener.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener adsListener) {
        try {
            // The win is recorded before playback, so it counts even if showing fails later.
            bidder.recordWin(activity);
            listener = adsListener;
            this.ads = ads;

            // Start is signalled before the show call, so a failed show gives the listener a start
            // followed by a failure.
            listener.OnVideoStarted();

            // When no placement is enabled, getBestPlacement returns null and showPlacement's own
            // catch reports through notifyFailed, so this method's catch does not handle that
            // case.
            unityMediator.showPlacement(activity, this, unityMediator.getBestPlacement());
        } catch (Exception e) {
            GILogger.d("Failed to show unity: " + e.getMessage());

            listener.OnVideoFailed(e.getMessage());
            // Arguments are not rewarded, not clicked.
            this.ads.DisplayerFinished(this, false, false);
        }
    }

    @Override
    public AdsSlot GetSlot() {
        return slot;
    }

    @Override
    public boolean IsVideoPrepared() {
        return unityMediator.isReady();
    }

    @Override
    public boolean IsOutofTime() {
        // The mediator's isOutOfTime returns false, so this does too.
        return unityMediator.isOutOfTime();
    }

    @Override
    public String GetAdID() {
        return "";
    }

    @Override
    public String GetFID() {
        return "";
    }

    @Override
    public Bidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetPlacement() {
        try {
            // Falls back to "UNITY" when the lookup throws, for example when no placement is
            // enabled and getBestPlacement returns null.
            return unityMediator.getBestPlacement().placementId;
        } catch (Exception e) {
            return "UNITY";
        }
    }

    public void notifyCancelled() {
        // A null listener means ShowVideo has not run, so only a log line is written.
        if(listener != null) {
            listener.OnVideoCancelled();
            ads.DisplayerFinished(this, false, false);
        } else {
            GILogger.d("UnityAds OnVideoCancelled - but no listener");
        }
    }

    public void notifyFailed(String msg) {
        if(listener != null) {
            listener.OnVideoFailed(msg);
            ads.DisplayerFinished(this, false, false);

            // Only failures also report the mediator to ads.Failed under the name UNITY; a cancel
            // or a finish does not.
            ads.Failed(unityMediator, "UNITY");
        } else {
            GILogger.d("UnityAds OnVideoFailed - but no listener");
        }
    }

    public void notifyFinished(boolean clicked) {
        if(listener != null) {
            GILogger.d("UnityAds OnVideoFinished listener notified");
            listener.OnVideoFinished();
            // Only a finish passes true, the rewarded case; clicked is passed through as given.
            ads.DisplayerFinished(this, true, clicked);
        } else {
            GILogger.d("UnityAds OnVideoFinished - but no listener");
        }
    }
}
