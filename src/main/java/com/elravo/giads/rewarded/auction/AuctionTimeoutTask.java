/*
 * Timer task that passes the auction's timeout to Auction.onTimeout on the timer's own thread.
 */
package com.elravo.giads.rewarded.auction;

import java.util.TimerTask;

class AuctionTimeoutTask extends TimerTask{

    final Auction auction;

    AuctionTimeoutTask(Auction auction) {
        this.auction = auction;
    }

    @Override
    public void run() {
        auction.onTimeout();
    }
}
