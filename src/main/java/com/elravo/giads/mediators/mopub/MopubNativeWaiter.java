/*
 * Polls up to ten times at 100 ms, about one second, for the mediator's native ad. Then it bids
 * the fixed BID_NATIVE_MOPUB on the interstitial Auction or fails it. Unlike the interstitial
 * waiter, it does not check for loading, so a native that is not ready always waits the full
 * second.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giservices.settings.AdsSettings;

class MopubNativeWaiter implements Runnable {
    final MopubNativeBidder bidder;
    final Auction listener;

    MopubNativeWaiter(MopubNativeBidder mopubNativeBidder, Auction auction) {
        this.bidder = mopubNativeBidder;
        this.listener = auction;
    }

    @Override
    public void run() {

        int checks = 10;
        // Ends early as soon as the native is ready.
        while (!this.bidder.integration.isNativeReady() && checks > 0) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            checks--;
        }
        // A native still not ready after the checks counts as a timeout and fails the bid.
        if (!this.bidder.integration.isNativeReady()) {
            this.listener.onBidFailed(this.bidder, "Native is not created");
        } else {
            this.listener.onBidResult(this.bidder, AdsSettings.BID_NATIVE_MOPUB, 1);
        }
    }
}
