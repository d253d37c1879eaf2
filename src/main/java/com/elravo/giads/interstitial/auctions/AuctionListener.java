package com.elravo.giads.interstitial.auctions;

/**
 * Notified when auction finished
 *
 */
public interface AuctionListener {	
	/**
	 * winner is null when no bidder finished with a bid.
	 */
	public void onAuctionFinished(Auction auction, AuctionBid winner);
}
