package com.elravo.giads.mediators.admob;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsInterstitialBidder;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.InterstitialAuction;
import com.elravo.giads.interstitial.auctions.InterstitialAuctionRequest;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

/**
 * Interstitial bidder. The bid itself runs in AdmobInterstitialTask on GIAsync.
 */
public class AdmobInterstitialBidder implements AdsInterstitialBidder {

    public AdmobIntegration integration;
    public AdmobInterstitialIntegration interstitialIntegration;

    /**
     * integration stays null until bindSlot finds an AdmobIntegration. createDisplayer passes it
     * on as it is, even if still null.
     */
    public AdmobInterstitialBidder(AdmobInterstitialIntegration pIntegration){
        interstitialIntegration = pIntegration;
    }

    @Override
    public AdsDisplayerInterstitial createDisplayer(InterstitialAuctionRequest pRequest) {
        return new AdmobInterstitialDisplayer(integration, pRequest.slot, this, interstitialIntegration);
    }

    @Override
    public void reset() {

    }

    @Override
    public void bindSlot(AdsSlotInterstitial pSlot) {
        // The last matching integration wins. If none matches, an earlier bound value is kept.
        for(AdsIntegration intIntegr : pSlot.GetAds().GetIntegrations()){
            if(intIntegr instanceof AdmobIntegration){
                integration = (AdmobIntegration) intIntegr;
            }
        }
        if(integration == null){
            GILogger.w("Can't bind admob bidder to slot - no integration registered");
            return;
        }
        GILogger.d("AdmobBidderInterstitial binded to slot");

    }

    @Override
    public void onBidFinished(AdsInterstitialBidder.AdsBidderListener pListener) {

    }

    @Override
    public void requestBid(InterstitialAuction pAuction) {
        // Returns at once, and the result arrives from the task.
        new GIAsync(new AdmobInterstitialTask(this, pAuction));
    }

    @Override
    public String getName() {
        return "ADMOB-I";
    }
}
