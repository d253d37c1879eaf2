/*
 * One bidder's answer in an Auction: the price compared when choosing a winner, opaque data from
 * the bidder, the slot, and a status telling how the answer arrived.
 */
package com.elravo.giads.interstitial.auctions;

import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;

public class AuctionBid {
	public AdsSlotInterstitial	slot;
	public Object data;
	public	InterstitialBidder bidder;
	public int		price;
	public	BidStatus status;
	
	public AuctionBid(InterstitialBidder bidder, AdsSlotInterstitial slot, int price, Object data, BidStatus status) {
		this.slot = slot;
		this.data = data;
		this.bidder = bidder;
		this.price = price;
		this.status = status;
	}
	
	public static enum BidStatus {
		WAITING, FINISHED, FAILED, TIMEOUT
	}
}
