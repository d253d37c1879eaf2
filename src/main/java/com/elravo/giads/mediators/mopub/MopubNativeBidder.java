/*
 * Native auction bidder for the MoPub mediator. Binding to a slot picks the MopubMediator from the
 * slot's registered integrations. Each bid request is handed to a MopubNativeWaiter through
 * GIAsync. A winning bid gets a MopubNativeDisplayer tied to that mediator.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giads.interstitial.auctions.AuctionBid;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

public class MopubNativeBidder implements InterstitialBidder {

    public MopubMediator integration;

    @Override
    public void bindToSlot(AdsSlotInterstitial mSlot) {
        // If several MoPub mediators are registered, the last one found is kept; with none,
        // integration stays null and only a warning is logged.
        for (AdsSessionListener i : mSlot.GetAds().GetIntegrations()) {
            if(i instanceof MopubMediator) {
                integration= (MopubMediator) i;
            }
        }
        if(integration == null) {
            GILogger.w("Can't bind mopub bidder to slot - no integration registered");
        } else {
            GILogger.d("MopubBidderNative binded to slot");
        }
    }

    @Override
    public void onAuctionStart() {
    }

    @Override
    public void requestBid(Auction auction) {
        new GIAsync(new MopubNativeWaiter(this, auction));
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(AuctionBid request) {
        return new MopubNativeDisplayer(integration, request.slot, this);
    }

    @Override
    public void onBidFailed(InterstitialBidder.BidFailReason reason) {

    }

    @Override
    public String getName() {
        return "MOPUB-N";
    }
}
