/*
 * TimerTask that, when fired, hands control to the auction's onTimeout to close the round.
 */
package com.elravo.giads.interstitial.auctions;

import java.util.TimerTask;

class AuctionTimeoutTask extends TimerTask {
	final Auction auction;
	
	AuctionTimeoutTask(Auction auction) {
		this.auction = auction;
	}

	@Override
	public void run() {
		auction.onTimeout();
	}
}
