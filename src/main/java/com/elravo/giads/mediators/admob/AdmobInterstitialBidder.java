/*
 * Connects interstitial auctions to an AdmobMediation picked from the slot's registered
 * integrations. bindToSlot has to run first, because it sets the integration that createDisplayer
 * later passes to each AdmobInterstitial along with the bid's slot, this bidder and the pool.
 * requestBid answers nothing itself and hands this bidder and the auction to an
 * InterstitialLoadWaiter. onAuctionStart and onBidFailed do nothing.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giads.interstitial.auctions.AuctionBid;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

/**
 * Interstitial bidder. The bid itself runs in InterstitialLoadWaiter on GIAsync.
 */
public class AdmobInterstitialBidder implements InterstitialBidder {

    public AdmobMediation integration;
    public AdmobInterstitialPool pool;

    /**
     * integration stays null until bindToSlot finds an AdmobMediation. createDisplayer passes it
     * on as it is, even if still null.
     */
    public AdmobInterstitialBidder(AdmobInterstitialPool pPool){
        pool = pPool;
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(AuctionBid pRequest) {
        return new AdmobInterstitial(integration, pRequest.slot, this, pool);
    }

    @Override
    public void onAuctionStart() {

    }

    @Override
    public void bindToSlot(AdsSlotInterstitial pSlot) {
        // The loop has no break, so when several AdmobMediation instances are registered the last
        // one in the list is kept.
        for(AdsSessionListener intIntegr : pSlot.GetAds().GetIntegrations()){
            if(intIntegr instanceof AdmobMediation){
                integration = (AdmobMediation) intIntegr;
            }
        }
        // integration is never cleared, so rebinding to a slot without an AdmobMediation keeps the
        // earlier value, passes this check and logs a successful bind.
        if(integration == null){
            GILogger.w("Can't bind admob bidder to slot - no integration registered");
            return;
        }
        GILogger.d("AdmobBidderInterstitial binded to slot");

    }

    @Override
    public void onBidFailed(InterstitialBidder.BidFailReason pReason) {

    }

    @Override
    public void requestBid(Auction pAuction) {
        // The outcome of the bid is not produced here; the waiter receives this bidder and the
        // auction and works from them.
        new GIAsync(new InterstitialLoadWaiter(this, pAuction));
    }

    @Override
    public String getName() {
        return "ADMOB-I";
    }
}
