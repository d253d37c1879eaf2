package com.elravo.giads.mediators.mopub;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.InterstitialAuction;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionRequest;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

/**
 * Interstitial bidder for MopubMediator. The public integration field is null until bindToSlot
 * finds a mediator, and setListener ignores its listener.
 */
public class MopubInterstitialBidder implements AdsInterstitialBidder {

    public MopubMediator integration;

    @Override
    public void bindToSlot(AdsSlotInterstitial mSlot) {
        // If several MopubMediator integrations are registered, the last one wins.
        for (AdsIntegration i : mSlot.GetAds().GetIntegrations()) {
            if(i instanceof MopubMediator) {
                integration= (MopubMediator) i;
            }
        }
        if(integration == null) {
            GILogger.w("Can't bind mopub bidder to slot - no integration registered");
        } else {
            GILogger.d("MopubBidderInterstitial binded to slot");
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void requestBid(InterstitialAuction auction) {
        // The bid is resolved by a task on GIAsync, not on the calling thread.
        new GIAsync(new MopubInterstitialTask(this, auction));
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(InterstitialAuctionRequest request) {
        return new MopubInterstitialDisplayer(integration, request.slot, this);
    }

    @Override
    public void setListener(AdsInterstitialBidder.AdsBidderListener listener) {

    }

    @Override
    public String getName() {
        return "MOPUB-I";
    }
}
