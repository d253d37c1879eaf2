/*
 * Bids in interstitial auctions on behalf of the Facebook integration. bindToSlot takes the
 * FbMediator from the slot's registered integrations, requestBid answers the auction with a fixed
 * configured bid, and createDisplayer wraps the stored integration and the winning bid's slot in
 * an FbInterstitialDisplayer, passing null if nothing was bound.
 */
package com.elravo.giads.mediators.facebook;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giads.interstitial.auctions.AuctionBid;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

public class FacebookInterstitialMediator implements InterstitialBidder {
    public FbMediator integration;

    public FacebookInterstitialMediator() {
    }

    @Override
    public String getName() {
        return "FB-I";
    }

    @Override
    public void requestBid(final Auction auction){
        new GIAsync(new Runnable() {
            @Override
            public void run() {
                // Bids the fixed AdsSettings.BID_INTERSTITIAL_FB value without checking whether an
                // ad is loaded, and reports it from inside the GIAsync runnable rather than
                // directly in requestBid.
                auction.onBidResult(FacebookInterstitialMediator.this, AdsSettings.BID_INTERSTITIAL_FB, 1);
            }
        });
    }

    @Override
    public void bindToSlot(AdsSlotInterstitial testSlot) {
        // If several integrations are FbMediator instances, the last one wins; when none is found,
        // a value from an earlier bind is kept.
        for (AdsSessionListener listener : testSlot.GetAds().GetIntegrations()) {
            if (listener instanceof FbMediator) {
                integration = (FbMediator) listener;
            }
        }
        if (integration == null) {
            GILogger.w("Can't bind fb bidder to slot - no integration registered");
        } else {
            GILogger.d("FBBidder binded to slot");
        }
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(AuctionBid bidResult) {
        return new FbInterstitialDisplayer(integration, bidResult.slot, this);
    }

    @Override
    public void onBidFailed(BidFailReason reason) {

    }

    @Override
    public void onAuctionStart() {

    }
}
