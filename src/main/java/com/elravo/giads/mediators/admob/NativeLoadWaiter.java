/*
 * Polls native readiness up to 10 times with 100 ms sleeps, about one second, then bids
 * BID_NATIVE_ADMOB or reports failure.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giservices.settings.AdsSettings;

class NativeLoadWaiter implements Runnable {
	final NativeBidder bidder;
	final Auction auction;
	
	NativeLoadWaiter(NativeBidder bidder, Auction auction) {
		this.bidder = bidder;
		this.auction = auction;
	}

	@Override
	public void run() {
		int maxWaits = 10;
		
		while ((bidder.mediation.isNativeReady() == false) && (maxWaits > 0)) {
			try { Thread.sleep(100); } catch (Exception err) {}
			maxWaits--;
		}
		
		if (bidder.mediation.isNativeReady() == false) {
			auction.onBidFailed(bidder, "Native is not created");
		} else {
			// The bid is a fixed setting, not a price returned by the network.
			auction.onBidResult(bidder, AdsSettings.BID_NATIVE_ADMOB, 1);
		}			
	}
}
