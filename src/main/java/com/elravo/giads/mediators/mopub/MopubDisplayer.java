/*
 * Displays a won MoPub rewarded bid by delegating readiness and showing to MopubMediator. It has
 * no ad or fill ids and never reports being out of time. ShowVideo records the win and keeps the
 * listener and ads before handing off to the mediator.
 */
package com.elravo.giads.mediators.mopub;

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

public class MopubDisplayer implements AdsDisplayer {
    private MopubBidder bidder;
    private GIAds ads;
    private AdsDisplayListener displayListener;
    private MopubMediator integration;
    private AdsSlot slot;

    public MopubDisplayer(MopubMediator mopubMediator, AdsSlot adsSlot, Bidder bidder) {
        this.integration = mopubMediator;
        this.slot = adsSlot;
        // The bidder passed in must be a MopubBidder, or the cast throws.
        this.bidder = (MopubBidder) bidder;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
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
    public String GetPlacement() {
        // The placement is the mediator's rewarded unit id.
        return this.integration.getRewardedUnitId();
    }

    @Override
    public AdsSlot GetSlot() {
        return this.slot;
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }

    @Override
    public boolean IsVideoPrepared() {
        return this.integration.isVideoReady();
    }

    @Override
    public void RequestVideo(Context context, RequestCallback callback) {
        // Nothing is loaded here. It only reports whether the mediator already holds a ready
        // video, as confirmed by the bid wait.
        if (this.integration.isVideoReady()) {
            callback.onRequestCompleted();
        } else {
            callback.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener listener) {
        try {
            // The win is recorded before the show is attempted, so it is kept even if showRewarded
            // throws.
            this.bidder.recordWin(activity);
            this.displayListener = listener;
            this.ads = ads;
            this.integration.showRewarded(activity, listener, this);
        } catch (Exception ex) {
            GILogger.d("Failed to show mopub: " + ex.getMessage());
            this.displayListener.OnVideoFailed(ex.getMessage());
            // Both flags false tell the ads core that this displayer ended without a successful
            // show.
            this.ads.DisplayerFinished(this, false, false);
        }
    }

    @Override
    public Bidder GetBidder() {
        return this.bidder;
    }
}
