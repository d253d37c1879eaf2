/*
 * Neither outcome changes the bidder or the auction: a failure goes to the warning log, a success
 * to the debug log, and nothing is retried from here.
 */
package com.elravo.giads.mediators.facebook;

import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

/**
 * Answer to the win notice FacebookBidder sends; it is only logged.
 */
class FacebookWinNotifier implements GIHTTPListener {
    final FacebookBidder bidder;

    FacebookWinNotifier(FacebookBidder bidder) {
        this.bidder = bidder;
    }

    @Override
    public void OnError(String reason) {
        GILogger.w("FB win notice failed: " + reason);
    }

    @Override
    public void OnSuccess(String response) {
        GILogger.d("FB win notice sent");
    }
}
