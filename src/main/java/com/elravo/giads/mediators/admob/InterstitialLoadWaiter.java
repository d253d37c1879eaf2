/*
 * Polls the bidder's pool until its interstitial is loaded, then bids the fixed
 * BID_INTERSTITIAL_ADMOB amount, or reports failure with the pool error.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giservices.settings.AdsSettings;

class InterstitialLoadWaiter implements Runnable {
	final AdmobInterstitialBidder bidder;
	final Auction auction;
	
	InterstitialLoadWaiter(AdmobInterstitialBidder bidder, Auction auction) {
		this.bidder = bidder;
		this.auction = auction;
	}

	@Override
	public void run() {
		// Poll budget is the total wait divided by one step; the loop also stops early once the
		// pool is no longer loading.
		int maxWaits = AdsSettings.PREPARE_MAX_WAIT_ADMOB / AdsSettings.PREPARE_ONE_WAIT;
		
		while ((bidder.pool.isLoaded() == false) && (maxWaits > 0)) {
			try { Thread.sleep(AdsSettings.PREPARE_ONE_WAIT); } catch (Exception err) {}
			maxWaits--;
			
			if (!bidder.pool.isLoading()) break;
		}
		
		if (bidder.pool.isLoaded() == false) {
			auction.onBidFailed(bidder, "Interstitial is not created (" + bidder.pool.getError() + ")");
		} else {
			auction.onBidResult(bidder, AdsSettings.BID_INTERSTITIAL_ADMOB, 1);
		}		
	}
}
