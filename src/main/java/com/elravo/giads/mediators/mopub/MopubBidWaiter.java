/*
 * Runs the same readiness poll as MopubBidResponseListener but without an HTTP request.
 * MopubBidder uses it when it reuses the day's cached bid. The static cachedValue serves both as
 * the value for the outbid check and as the bid reported on success.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.settings.AdsSettings;

class MopubBidWaiter implements Runnable {
    final MopubBidder bidder;
    final Auction request;
    final Bidder listener;

    MopubBidWaiter(MopubBidder mopubBidder, Auction auction, Bidder bidder) {
        this.bidder = mopubBidder;
        this.request = auction;
        this.listener = bidder;
    }

    @Override
    public void run() {
        // Same budget as the response listener: prepare wait plus the timeout in ms, divided into
        // sleeps.
        int totalTime = AdsSettings.PREPARE_MAX_WAIT_MOPUB + (request.getTimeout() * 1000);
        int checks = totalTime / AdsSettings.PREPARE_ONE_WAIT;
        while (!this.bidder.integration.isVideoReady() && checks > 0) {
            try {
                Thread.sleep(AdsSettings.PREPARE_ONE_WAIT);
            } catch (Exception ex) {
            }
            if (this.bidder.integration.getErrorState() == AdsFillState.NO_FILL) {
                break;
            }
            // The shared static cachedValue is read on each pass.
            if (this.bidder.shouldSkipWait(this.request, this.bidder.cachedValue)) {
                break;
            }
            checks--;
        }
        // Only a ready video produces a bid. Otherwise the failure text includes the mediator's
        // error state.
        if (this.bidder.integration.isVideoReady()) {
            this.request.onBidResult(this.listener, this.bidder.cachedValue, "");
        } else {
            this.request.onBidFailed(this.listener, "Has bid but video not prepared / " + this.bidder.integration.getErrorState());
        }
    }
}
