/*
 * Relays one interstitial load result from a displayer to the listener, the stats and the cache
 * manager. It reaches the slot, the listener and GIAds through the handler that created it.
 */
package com.elravo.giads;

import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;

class InterstitialRequestCallback implements RequestCallback {
    final InterstitialAuctionHandler handler;
    final AdsDisplayerInterstitial displayer;
    final InterstitialBidder network;

    InterstitialRequestCallback(InterstitialAuctionHandler parent, AdsDisplayerInterstitial displayer, InterstitialBidder bidder) {
        this.handler = parent;
        this.displayer = displayer;
        this.network = bidder;
    }

    @Override
    public void OnRequestFailed(String reason) {
        GILogger.w("Request failed " + reason);
        // The listener gets a fixed message, while the displayer's own reason goes only to the
        // stats. The stats calls pass an empty string where the rewarded path passes the
        // displayer's FID.
        handler.listener.OnRequestFailed("Displayer failed to prepare video");

        handler.ads.GetStats().OnRequestVideoFailed(handler.slot.GetID(), network.getName(), reason, displayer.GetAdID(), "", AdsRequestPersonalizedEnum.UNKNOWN);
        // In both methods the first cache manager argument is true on failure and false on
        // success, and no displayer is passed on failure.
        handler.ads.cacheManager.onInterstitialRequestResult(true, (AdsDisplayerInterstitial) null);
    }

    @Override
    public void onRequestCompleted() {
        GILogger.d("Request completed");
        handler.listener.OnRequestCompleted(displayer);

        handler.ads.GetStats().OnRequestVideoCompleted(handler.slot.GetID(), network.getName(), displayer.GetAdID(), "", AdsRequestPersonalizedEnum.UNKNOWN);
        handler.ads.cacheManager.onInterstitialRequestResult(false, displayer);
    }
}
