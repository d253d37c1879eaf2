/*
 * Takes part in interstitial auctions for Facebook. bindSlot picks the FacebookIntegration from
 * the slot's integrations, requestBid starts a FacebookInterstitialLoader on a GIAsync task, and
 * createDisplayer wraps the bound integration in a FacebookInterstitialDisplayer. notifyWin and
 * setListener are empty, so no win is reported and no bidder listener is kept.
 */
package com.elravo.giads.mediators.facebook;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.InterstitialAuction;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionRequest;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

public class FacebookInterstitialBidder implements AdsInterstitialBidder {
    /**
     * Public, and null until bindSlot finds a FacebookIntegration; createDisplayer passes it on as
     * it is, even when null.
     */
    public FacebookIntegration integration;


    @Override
    public String getName() {
        return "FB-I";
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(InterstitialAuctionRequest inRequest) {
        return new FacebookInterstitialDisplayer(integration,inRequest.slot,this);
    }

    @Override
    public void notifyWin() {
    }

    @Override
    public void bindSlot(AdsSlotInterstitial inSlot) {

        // The last matching integration wins, and an earlier binding stays if nothing matches.
        for(AdsIntegration i : inSlot.GetAds().GetIntegrations()){
            if(i instanceof FacebookIntegration)
                integration = (FacebookIntegration)i;
        }
        if(integration==null) {
            GILogger.w("Can't bind fb bidder to slot - no integration registered");
        }
        else
        {
            GILogger.d("FBBidder binded to slot");
        }
    }

    @Override
    public void setListener(AdsBidderListener inListener) {

    }

    @Override
    public void requestBid(InterstitialAuction inContext) {
        // Returns immediately; the loader receives this bidder and the auction and runs on a
        // GIAsync task.
        new GIAsync(new FacebookInterstitialLoader(this,inContext));
    }
}
