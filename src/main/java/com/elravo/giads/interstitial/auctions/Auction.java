/*
 * Runs one sealed-bid round for an interstitial slot: runAuction asks each of the slot's bidders
 * for a bid and arms a timer, bidders answer through onBidResult or onBidFailed, and the round
 * closes either when every bidder has answered or when AuctionTimeoutTask calls onTimeout.
 * finishAuction then picks the best finished bid, tells the winner and each loser, passes the
 * result to the AuctionListener and reports to Stats. All entry points are synchronized on the
 * auction, so callbacks from bidder threads and the Timer thread run one at a time. The state
 * field moves NONE, RUNNING, FINISHED, so each instance runs only once.
 */
package com.elravo.giads.interstitial.auctions;

import com.elravo.giads.GIAds;
import com.elravo.giads.common.DebugHooks;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.AuctionBid.BidStatus;
import com.elravo.giservices.User;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.AdsReason;
import com.elravo.giservices.utils.GILogger;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class Auction {
	public enum AuctionState {
		NONE, RUNNING, FINISHED
	}
	
	/**
	 * Auction type tag passed to every Stats call in this class.
	 */
	public static String auctionType = "int"; 
	
	/**
	 * Non-null only while a round is running with its timer armed; onTimeout treats null as proof
	 * that finishAuction already ran.
	 */
	private Timer timeoutTimer;
	
	private AuctionState state;
	private GIAds ads;
	private User user;
	private AdsSlotInterstitial slot;
	private AuctionListener	listener;
	/**
	 * Holds at most one entry per bidder, because each add is preceded by removeExistingBid; its
	 * size is compared with the slot's bidder count to detect a complete round.
	 */
	private List<AuctionBid> bids;
	private int timeoutMillis;
	private Stats stats;
	
	public Auction(GIAds ads, Stats stats, User user, AdsSlotInterstitial slot, AuctionListener listener) {
		GILogger.d("Created auction for " + slot);
		state = AuctionState.NONE;
		
		this.ads = ads;
		this.user = user;
		this.slot = slot;
		this.listener = listener;
		
		bids = new LinkedList<AuctionBid>();
		timeoutMillis = AdsReason.GI_AUCTION_TIMEOUT; 
		
		this.stats = stats;
		
		this.stats.OnAuctionStarted(this.slot.GetID(), Auction.auctionType, slot.GetBiddersCSV());
	}
	
	/**
	 * Runs at most once, since it moves RUNNING to FINISHED; calls in any other state are logged
	 * and ignored. Cancelling the timer first stops a pending timeout from starting a second
	 * finish.
	 */
	private synchronized void finishAuction() {
		GILogger.d("Auction finished");
		if (state != AuctionState.RUNNING) {
			GILogger.e("Trying to finish auction in wrong state: " + state);
			return;
		}
		
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
				
		state = AuctionState.FINISHED;
		
		AuctionBid winner = null;
		String debugInfo = "";
		// Only FINISHED bids compete; the first one becomes winner whatever its price, and a later
		// one replaces it only when strictly higher and above zero, so ties go to the earlier
		// entry. Example: A=0, B=50, C=50 gives B.
		for (AuctionBid bid : bids) {
			if (bid.status == BidStatus.FINISHED) {
				if (winner != null) { 
					if ((winner.price < bid.price) && (bid.price > 0)) 
					{
						winner = bid;
					}
				} else {
					winner = bid;
				}				
			}
			debugInfo += bid.bidder.getName() + " " + bid.status + " " + bid.price + "\n";
		}		
		
		if (winner != null) {
			String debugText = debugInfo + "\n" + "WINNER " + winner.bidder.getName();
			ads.ShowDebugPopup(debugText);
		}
		
		if (winner != null) {
			GILogger.d("Auction amount: " + winner.price + " winner: " + winner.bidder);
			
			for (InterstitialBidder bidder : slot.GetBidders()) {
				if (bidder == winner.bidder) {
					bidder.onAuctionStart();
				} else {
					// Loser reason: no matching entry or FAILED gives NO_BID, TIMEOUT gives
					// BID_TIMEOUT, FINISHED gives NO_BID at price 0 and NOT_HIGHEST_BID otherwise.
					InterstitialBidder.BidFailReason reason = InterstitialBidder.BidFailReason.NO_BID;
					for (AuctionBid bid : bids) {
						if (bid.bidder == bidder) {
							if (bid.status == BidStatus.FINISHED) reason = bid.price == 0 ? InterstitialBidder.BidFailReason.NO_BID : InterstitialBidder.BidFailReason.NOT_HIGHEST_BID;
							if (bid.status == BidStatus.FAILED) reason = InterstitialBidder.BidFailReason.NO_BID;
							if (bid.status == BidStatus.TIMEOUT) reason = InterstitialBidder.BidFailReason.BID_TIMEOUT;
							break;
						}						
					}
					
					bidder.onBidFailed(reason);
					
				}
			}			
			
			listener.onAuctionFinished(this, winner);
			
			this.stats.OnAuctionCompleted(slot.GetID(), Auction.auctionType, slot.GetBiddersCSV(), winner.bidder.getName(), 0.0f);
		} else {
			GILogger.w("No winner for auction");
			listener.onAuctionFinished(this, null);
			
			this.stats.OnAuctionFailed(slot.GetID(), Auction.auctionType, slot.GetBiddersCSV());
		}
		
		
		
		
	}
	
	/**
	 * Runs on the Timer thread. Each slot bidder that has not answered gets a TIMEOUT entry at
	 * price 0 and is added to the comma-separated list sent to Stats, so finishAuction sees a full
	 * set.
	 */
	public synchronized void onTimeout() {
		if (timeoutTimer == null) {
			GILogger.d("Auction timeout was already cancelled, so skipping further routines");
			return;
		}
		
		GILogger.d("Auction timeout");
		
		String timeoutList = "";
		List<InterstitialBidder> mustBids = slot.GetBidders();
		for (InterstitialBidder bidder : mustBids) {
			boolean found = false;
			for (AuctionBid bid : bids) {
				if (bid.bidder == bidder) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				timeoutList += bidder.getName() + ",";
				removeExistingBid(bidder);
				bids.add(new AuctionBid(bidder, slot, 0, "", BidStatus.TIMEOUT));
			}			
		}
		
		this.stats.OnAuctionTimedout(slot.GetID(), Auction.auctionType, timeoutList);
		
		//Finish auction
		finishAuction();		
	}
	
	public synchronized void runAuction() {
		GILogger.d("Running auction for " + slot);
		
		if (state != AuctionState.NONE) {
			GILogger.e("Can't RunAuction - we are busy: " + state);
			return;
		} 
		state = AuctionState.RUNNING;
		
		//Ask all bidders for bids
		List<InterstitialBidder> bidders = slot.GetBidders();
		for (InterstitialBidder bidder : bidders) {
			bidder.requestBid(this);
		}
		GILogger.d("Participants: " + bidders.size());
		// A bidder may answer synchronously inside requestBid; the lock is reentrant, so the round
		// can already be FINISHED here, and then no timer is started.
		if (state != AuctionState.RUNNING) {
			return;
		}
		
		
		//Mark our timeout for auction to be finished
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new AuctionTimeoutTask(this), timeoutMillis);		
	}
	
	public synchronized void onBidResult(InterstitialBidder bidder, int amount, Object data) {
		
		// When the debug hook throws for the timeout scenario, the result is dropped so the round
		// can only end by timeout.
		try {
			DebugHooks.checkScenario(DebugHooks.DebugScenario.AUCTION_FAIL_TIMEOUT);
		} catch (Exception e) {
			GILogger.d("Ignoring result due to tests");
			return;
		}
		
		GILogger.d("BidResult " + bidder + " for " + amount);
		
		if (state != AuctionState.RUNNING) {
			GILogger.e("Can't parse BidResult - we are not running: " + state);
			return;
		} 
		
		//Test mode - make this winner highest
		if (bidder.getClass() == ads.GetWinnerForTest()) {
			GILogger.d("Setting high bid for test");
			amount = 99999;
		}
		
		removeExistingBid(bidder);
		
		bids.add(new AuctionBid(bidder, slot, amount, data, BidStatus.FINISHED));
		// Finishes early once every bidder has an entry; the duplicate removal above keeps repeat
		// answers from inflating the count.
		if (bids.size() >= slot.GetBidders().size()) {
			finishAuction();
		}		
	}
	
	public synchronized void onBidFailed(InterstitialBidder bidder, String reason) {
		// Stats are recorded before the state check, so failures arriving after the round ended
		// are still counted.
		this.stats.OnBidderFailed(slot.GetID(), bidder.getName(), reason);
		
		GILogger.d("BidFailed " + reason + " for " + bidder);
		
		if (state != AuctionState.RUNNING) {
			GILogger.e("Can't parse BidResult - we are not running: " + state);
			return;
		} 
		
		removeExistingBid(bidder);
		
		bids.add(new AuctionBid(bidder, slot, 0, null, BidStatus.FAILED));
		if (bids.size() >= slot.GetBidders().size()) {
			finishAuction();
		}
	}	
	
	/**
	 * Removes the first entry for this bidder by identity, so a following add replaces its earlier
	 * answer.
	 */
	private void removeExistingBid(InterstitialBidder bidder) {
		for (int i=0; i<bids.size(); i++) {
			if (bids.get(i).bidder == bidder) {
				GILogger.w("Bidder already bidded " + bidder);
				bids.remove(i);
				break;			
			}
		}		
	}
}
