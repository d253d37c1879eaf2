/*
 * Waits briefly for the MoPub interstitial to become ready, then bids the fixed
 * BID_INTERSTITIAL_MOPUB on the interstitial Auction, or fails it.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giservices.settings.AdsSettings;

class MopubInterstitialWaiter implements Runnable {
    final MopubInterstitialBidder bidder;
    final Auction listener;

    MopubInterstitialWaiter(MopubInterstitialBidder mopubInterstitialBidder, Auction auction) {
        this.bidder = mopubInterstitialBidder;
        this.listener = auction;
    }

    @Override
    public void run() {
        // A load in progress gets 50 checks of 100 ms, about 5 s. The loop runs only while
        // loading, so with nothing loading the result is decided at once.
        int checks = this.bidder.integration.isInterstitialLoading() ? 50 : 10;
        while (!this.bidder.integration.isInterstitialReady() && this.bidder.integration.isInterstitialLoading() && checks > 0) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            checks--;
            // Waiting stops as soon as loading ends, whether or not the ad is ready.
            if (!this.bidder.integration.isInterstitialLoading()) {
                break;
            }
        }
        if (!this.bidder.integration.isInterstitialReady()) {
            this.listener.onBidFailed(this.bidder, "Interstitial is not created");
        } else {
            this.listener.onBidResult(this.bidder, AdsSettings.BID_INTERSTITIAL_MOPUB, 1);
        }
    }
}
