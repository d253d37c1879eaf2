/*
 * Handles the HTTP reply to a rewarded bid request. A success body is parsed as JSON, its ecpm
 * becomes the bid, the value is cached on AdmobRewardedBidder, and the callback waits for the
 * rewarded ad to load before answering the auction; HTTP errors become bid failures at once.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPListener;

import org.json.JSONObject;

class RewardedBidCallback implements GIHTTPListener {
	final AdmobRewardedBidder admobBidder;
	final Auction auction;
	final Bidder bidder;
	
	RewardedBidCallback(AdmobRewardedBidder admobBidder, Auction auction, Bidder bidder) {
		this.admobBidder = admobBidder;
		this.auction = auction;
		this.bidder = bidder;
	}

	@Override
	public void OnError(String reason) {
		auction.onBidFailed(bidder, reason);
	}

	@Override
	public void OnSuccess(String reason) {
		//We got bid
		try {
			JSONObject obj = new JSONObject(reason);
			
			// The ecpm is scaled by 100 and truncated: 1.234 becomes 123.
			int amountValue = (int)(obj.getDouble("ecpm") * 100.0);			
			// Wait budget covers the preparation time plus the auction timeout scaled by 1000,
			// split into PREPARE_ONE_WAIT steps.
			int maxWaits = (AdsSettings.PREPARE_MAX_WAIT_ADMOB + auction.getTimeout() * 1000) / AdsSettings.PREPARE_ONE_WAIT;
			
			if (obj.has("id")) {
				admobBidder.bidId = obj.getString("id");
			}
			
			// Cached with the day so later auctions that day can skip the request.
			AdmobRewardedBidder.cachedValue = amountValue; 
			AdmobRewardedBidder.cachedDay = AdmobRewardedBidder.cacheDay();
			
			while (!admobBidder.mediation.isRewardedReady() && maxWaits > 0) {
				try { Thread.sleep(AdsSettings.PREPARE_ONE_WAIT); } catch (Exception err) {}
				maxWaits--;
				
				// Stops early on NO_FILL, or when canSkipWait reports that waiting with this
				// amount is no longer needed.
				if (admobBidder.mediation.getState() == AdsFillState.NO_FILL) break;
				
				
				//Make sure we won auction
				if (admobBidder.canSkipWait(auction, amountValue)) {
					break;
				}				
			}
			
			if (admobBidder.mediation.isRewardedReady()) {
				auction.onBidResult(bidder, amountValue, "");
			} else {
				auction.onBidFailed(bidder, "Has bid but video not prepared / " + admobBidder.mediation.getState());
			}
		} catch (Exception err) {
			auction.onBidFailed(bidder, err.getMessage());
		}		
	}
}
