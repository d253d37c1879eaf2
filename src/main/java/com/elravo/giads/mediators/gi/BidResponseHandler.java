/*
 * Passes a bid response on to the auction. When a bid arrives, it blocks the calling thread and
 * polls until the integration's cache is ready or the wait budget runs out. It then stores the ad
 * id and payload on the owning ad and reports a result or a failure.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giservices.settings.AdsSettings;

class BidResponseHandler implements BidListener {
    final GIRewardedAd owner;
    final Auction callback;
    final Bidder ad;
    final Auction errorCallback;

    BidResponseHandler(GIRewardedAd owner, Auction callback, Bidder ad, Auction errorCallback) {
        this.owner = owner;
        this.callback = callback;
        this.ad = ad;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onBidReceived(int cpmValue, String cpmData, String adId, String payloadTextData) {
        // The budget in milliseconds is the GI prepare wait plus the auction timeout in seconds
        // times 1000, divided by the per-poll sleep to give a poll count; for example, 2000 ms
        // plus 3 s with a 100 ms step gives 50 polls.
        int startWait = AdsSettings.PREPARE_MAX_WAIT_GI + callback.getTimeout() * 1000;
        int wait = startWait / AdsSettings.PREPARE_ONE_WAIT;
        while ((!owner.integration.getCache().isReady()) && wait > 0) {
            try {
                Thread.sleep(AdsSettings.PREPARE_ONE_WAIT);
            } catch (Exception ex) {
                //silent fail
            }
            wait--;
        }
        owner.setAdId(adId);
        owner.setAdPayload(payloadTextData);
        // Readiness is checked again, because the loop also ends when the polls run out.
        if (owner.integration.getCache().isReady()) {
            this.callback.onBidResult(this.ad, cpmValue, cpmData);
        } else {
            this.callback.onBidFailed(this.ad, "Has bid but video not prepared");
        }
    }

    @Override
    public void onBidFailed(String desc) {
        this.errorCallback.onBidFailed(owner, desc);
    }
}
