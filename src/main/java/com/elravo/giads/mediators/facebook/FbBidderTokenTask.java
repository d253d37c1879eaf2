/*
 * Fetches the ad SDK bidder token for the mediator's activity and records the outcome on the
 * mediator: the token and HAS_VIDEO on success, or FAILED_TO_INIT if any exception is thrown.
 */
package com.elravo.giads.mediators.facebook;

import com.facebook.ads.BidderTokenProvider;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GILogger;

class FbBidderTokenTask implements Runnable {

    final FbMediator mediator;

    FbBidderTokenTask(FbMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        try {
            GILogger.d("Requesting bidder token");
            String token = BidderTokenProvider.getBidderToken(mediator.activity);
            GILogger.d("Bidder token got: " + token);
            mediator.bidderToken = token;
            mediator.state = AdsFillState.HAS_VIDEO;
        } catch (Exception e) {
            GILogger.e("Failed to start fb integration: " + e.getMessage());
            // When the fetch fails, bidderToken keeps the empty string that the mediator's
            // constructor set.
            mediator.state = AdsFillState.FAILED_TO_INIT;
        }
    }
}
