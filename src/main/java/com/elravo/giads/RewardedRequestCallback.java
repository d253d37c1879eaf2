/*
 * Relays one rewarded video load result to the listener, the stats and the cache manager, and
 * maintains GIAds.sessionCounter. Each completed load increments that counter and each failed load
 * resets it to zero, so within the code here it counts loads since the last failure or empty
 * auction.
 */
package com.elravo.giads;

import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;

class RewardedRequestCallback implements RequestCallback {
    final RewardedAuctionHandler handler;
    final String impressionId;
    final AdsDisplayer displayer;
    final Bidder network;

    RewardedRequestCallback(RewardedAuctionHandler parent, String impressionId, AdsDisplayer displayer, Bidder bidder) {
        this.handler = parent;
        this.impressionId = impressionId;
        this.displayer = displayer;
        this.network = bidder;
    }

    @Override
    public void OnRequestFailed(String reason) {
        GILogger.w("Request failed " + reason);
        handler.listener.OnRequestFailed("Displayer failed to prepare video");

        handler.ads.GetStats().OnRequestVideoFailed(handler.slot.GetID(), network.getBidderName(), reason, displayer.GetAdID(), displayer.GetFID(), AdsRequestPersonalizedEnum.UNKNOWN);
        // A true first argument marks failure, and no displayer is passed with it.
        handler.ads.cacheManager.onVideoRequestResult(true, (AdsDisplayer) null);
        handler.ads.sessionCounter = 0;
    }

    @Override
    public void onRequestCompleted() {
        GILogger.d("Request completed");
        // The impression id is stored before the listener is notified, so code reacting to
        // completion already sees it.
        handler.ads.serverCallbackSlot = impressionId;
        handler.listener.OnRequestCompleted(displayer);

        handler.ads.GetStats().OnRequestVideoCompleted(handler.slot.GetID(), network.getBidderName(), displayer.GetAdID(), displayer.GetFID(), AdsRequestPersonalizedEnum.UNKNOWN);
        // A false first argument marks success and hands the loaded displayer to the cache
        // manager.
        handler.ads.cacheManager.onVideoRequestResult(false, displayer);
        handler.ads.sessionCounter ++;
    }
}
