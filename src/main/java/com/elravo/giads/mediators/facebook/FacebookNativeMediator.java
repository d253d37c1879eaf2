/*
 * Bids in interstitial auctions with a Facebook native ad. bindToSlot takes the FbMediator from
 * the slot's integrations. requestBid, inside a GIAsync runnable, polls that integration until its
 * native ad is loaded, then bids a fixed configured value or reports failure. createDisplayer
 * wraps the same integration and the winning slot in an FbNativeDisplayer.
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

public class FacebookNativeMediator implements InterstitialBidder {
    public FbMediator integration;

    public FacebookNativeMediator() {
    }

    @Override
    public String getName() {
        return "FB-N";
    }

    @Override
    public void requestBid(final Auction auction){
        new GIAsync(new Runnable() {
            @Override
            public void run() {
                // Allows 10 polls 100 ms apart, about one second; if the native loads during the
                // third sleep, timeout is 7 when the loop exits and a bid is sent.
                int timeout = 10;
                while(!integration.isNativeLoaded() && timeout > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {

                    }
                    timeout--;
                }

                // Reaching zero ends the wait as a failure, reported to the auction in place of a
                // bid.
                if (timeout <= 0) {
                    auction.onBidFailed(FacebookNativeMediator.this, "Native is not created");
                } else {
                    auction.onBidResult(FacebookNativeMediator.this, AdsSettings.BID_NATIVE_FB, 1);
                }
            }
        });
    }

    @Override
    public void bindToSlot(AdsSlotInterstitial testSlot) {
        // The last FbMediator in the list wins; an earlier binding is kept if none is found.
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
        return new FbNativeDisplayer(integration, bidResult.slot, this);
    }

    @Override
    public void onBidFailed(BidFailReason reason) {

    }

    @Override
    public void onAuctionStart() {

    }
}
