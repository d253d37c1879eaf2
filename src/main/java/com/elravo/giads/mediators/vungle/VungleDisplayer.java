/*
 * Adapts one Vungle placement to the auction's displayer interface. Readiness checks and playback
 * go to VungleIntegration for the PlacementFloor captured at construction. When playback starts,
 * VunglePlayListener reports the finish or failure; only an exception thrown while starting
 * playback is reported here.
 */
package com.elravo.giads.mediators.vungle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.mediators.PlacementFloor;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.utils.GILogger;

public class VungleDisplayer implements AdsDisplayer {

    private VungleIntegration integration;
    private VungleBidder bidder;
    private AdsSlot slot;
    private GIAds ads;
    private AdsDisplayListener listener;
    /**
     * The entry the integration held as current when the bidder created this displayer. A null
     * entry makes readiness fall back on the integration's load state.
     */
    private PlacementFloor entry;

    public VungleDisplayer(VungleIntegration vungleIntegration, AdsSlot slot, Bidder bidder, PlacementFloor entry) {
        this.integration = vungleIntegration;
        this.slot = slot;
        // The cast throws ClassCastException unless the bidder is a VungleBidder.
        this.bidder = (VungleBidder)bidder;
        this.entry = entry;
    }

    @Override
    public String GetFID() {
        return "";
    }

    @Override
    public void RequestVideo(Context context, RequestCallback adsLoadCallback) {
        if (integration.canPlay(entry)) {
            adsLoadCallback.onRequestCompleted();
        } else {
            adsLoadCallback.OnRequestFailed("Video is not prepared for displayer");
        }
    }

    @Override
    public boolean IsVideoPrepared() {
        return integration.canPlay(entry);
    }

    @Override
    public boolean IsOutofTime() {
        return false;
    }

    @Override
    public void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener adsDisplayListener) {
        try {
            bidder.recordWin(activity);
            listener = adsDisplayListener;
            this.ads = ads;
            integration.showVideo(entry, activity, adsDisplayListener, this);
        } catch (Exception e) {
            GILogger.d("Failed to show vungle: " + e.getMessage());
            // On an exception the listener is told of the failure. GIAds then gets a finished
            // report with neither completion nor click, followed by a network failure for VUNGLE.
            listener.OnVideoFailed(e.getMessage());
            this.ads.DisplayerFinished(this, false, false);
            this.ads.Failed(integration, "VUNGLE");
        }
    }

    @Override
    public Bidder GetBidder() {
        return bidder;
    }

    @Override
    public AdsSlot GetSlot() {
        return slot;
    }

    @Override
    public void OnActivityResult(int reqCode, int resCode, Intent data) {

    }

    @Override
    public String GetPlacement() {
        return entry == null ? "" : entry.placementId;
    }

    @Override
    public String GetAdID() {
        return "";
    }
}
