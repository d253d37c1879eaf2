/*
 * Native-ad bidder. bindSlot finds the AdmobIntegration among the slot's integrations, requestBid
 * runs an AdmobNativeTask through GIAsync with this bidder and the auction, and createDisplayer
 * builds an AdmobNativeDisplayer from that integration and the request's slot. reset and
 * onBidFinished do nothing.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.InterstitialAuction;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionRequest;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

public class AdmobNativeBidder implements AdsInterstitialBidder {

    @Override
    public AdsDisplayerInterstitial createDisplayer(InterstitialAuctionRequest pRequest) {
        return new AdmobNativeDisplayer(integration, pRequest.slot, this);
    }

    @Override
    public void reset() {

    }

    /**
     * Stays null until bindSlot finds an AdmobIntegration, and createDisplayer passes it on
     * without a null check.
     */
    public AdmobIntegration integration;

    @Override
    public void bindSlot(AdsSlotInterstitial pSlot) {
        // There is no break, so the last matching integration wins, and a value from an earlier
        // bind survives a slot that has none.
        for(AdsIntegration intIntegr : pSlot.GetAds().GetIntegrations()){
            if(intIntegr instanceof AdmobIntegration){
                integration = (AdmobIntegration) intIntegr;
            }
        }
        if(integration == null){
            GILogger.w("Can't bind admob bidder to slot - no integration registered");
            return;
        }
        GILogger.d("AdmobBidderNative binded to slot");
    }

    @Override
    public void onBidFinished(AdsInterstitialBidder.AdsBidderListener pListener) {

    }

    @Override
    public void requestBid(InterstitialAuction pAuction) {
        new GIAsync(new AdmobNativeTask(this, pAuction));
    }

    @Override
    public String getName() {
        return "ADMOB-N";
    }
}
