/*
 * Same wait as RewardedBidCallback but with no HTTP request: it reuses
 * AdmobRewardedBidder.cachedValue as the bid, polls for the rewarded ad with the same budget and
 * early exits, then reports the cached amount or a failure with the mediation state.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giservices.settings.AdsSettings;

class RewardedBidWaiter implements Runnable {
	final AdmobRewardedBidder admobBidder;
	final Auction auction;
	final Bidder bidder;
	
	RewardedBidWaiter(AdmobRewardedBidder admobBidder, Auction auction, Bidder bidder) {
		this.admobBidder = admobBidder;
		this.auction = auction;
		this.bidder = bidder;
	}

	@Override
	public void run() {
		int maxWaits = (AdsSettings.PREPARE_MAX_WAIT_ADMOB + auction.getTimeout() * 1000) / AdsSettings.PREPARE_ONE_WAIT;
		
		while (!admobBidder.mediation.isRewardedReady() && maxWaits > 0) {
			try { Thread.sleep(AdsSettings.PREPARE_ONE_WAIT); } catch (Exception err) {}
			maxWaits--;
			
			if (admobBidder.mediation.getState() == AdsFillState.NO_FILL) break;
			
			//Make sure we won auction
			if (admobBidder.canSkipWait(auction, AdmobRewardedBidder.cachedValue)) {
				break;
			}				
		}
		
		if (admobBidder.mediation.isRewardedReady()) {
			// The amount comes from the static cache, so it is whatever the last successful
			// callback stored.
			auction.onBidResult(bidder, AdmobRewardedBidder.cachedValue, "");
		} else {
			auction.onBidFailed(bidder, "Has bid but video not prepared / " + admobBidder.mediation.getState());
		}
	}
}
