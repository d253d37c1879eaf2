package com.elravo.giads.rewarded.auction;

/**
 * Auction listener gets results of auction
 */
public interface AuctionListener {

    /**
     * Called When auction finished
     * @param auction auction that finished
     * @param bid winner bid
     */
    void onAuctionFinished(Auction auction, BidEntry bid);
}
