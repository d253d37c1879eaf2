/*
 * Rewarded-video displayer that depends on AdmobIntegration for readiness, placement and playback.
 * RequestVideo succeeds only if the integration already has a rewarded ad prepared, and otherwise
 * fails with a message. ShowVideo tells the bidder the show has started, stores the listener and
 * the GIAds instance, and asks the integration to play. Any exception during that sequence is
 * reported to the listener as a failure, and the displayer is finished through GIAds. The ad and F
 * IDs are empty strings.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giads.AdsLoadCallback;

public class AdmobRewardedDisplayer implements AdsDisplayer {
    private AdmobIntegration integration;
    private AdsSlot slot;
    private AdmobRewardedBidder bidder;
    private AdsDisplayListener listener;
    private GIAds ads;

    public AdmobRewardedDisplayer(AdmobIntegration pIntegration, AdsSlot pSlot, AdsBidder pBidder){
        integration = pIntegration;
        slot = pSlot;
        // The cast throws ClassCastException unless pBidder is an AdmobRewardedBidder.
        bidder = (AdmobRewardedBidder)pBidder;
    }

    @Override
    public String GetAdID() {
        return "";
    }

    @Override
    public AdsBidder GetBidder() {
        return bidder;
    }


    @Override
    public String GetFID() {
        return "";
    }

    @Override
    public String GetPlacement() {
        return integration.getRewardedPlacement();
    }


    @Override
    public AdsSlot GetSlot() {
        return slot;
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }

    @Override
    public boolean IsVideoPrepared() {
        return integration.isRewardedPrepared();
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void RequestVideo(Context pContext, AdsLoadCallback pCallback) {
        // Nothing is loaded here; the call only reports whether the integration is already
        // prepared.
        if(integration.isRewardedPrepared()){
            pCallback.OnRequestSucceeded();
        } else {
            pCallback.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public void ShowVideo(GIAds pAds, Activity pActivity, AdsDisplayListener pListener) {
        // The listener and ads are stored before showRewarded so that a failure there can be
        // reported through them in the catch block.
        try {
            bidder.onShowStarted(pActivity);
            listener = pListener;
            ads = pAds;
            integration.showRewarded(pActivity, listener, this);
        } catch (Exception e){
            GILogger.d("Failed to show vungle: " + e.getMessage());
            listener.OnVideoFailed(e.getMessage());
            // Ends this displayer's run with both flags false after the failure has reached the
            // listener.
            ads.DisplayerFinished(this, false, false);
        }
    }
}
