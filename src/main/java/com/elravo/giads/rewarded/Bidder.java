package com.elravo.giads.rewarded;

import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.rewarded.auction.BidEntry;

/**
 * Bidder - it takes request and returns amount of money for it, displaying ads
 */
public interface Bidder {
    /**
     * Status given to each losing bidder when an auction with a winner finishes; the winning
     * bidder gets onWon instead.
     */
    public enum BidStatus {
        NO_BID,
        BID_TIMEOUT,
        NOT_HIGHEST_BID,
        INVALID_BID
    }

    void startBidding(Auction auction);

    String getBidderId();
    String getBidderName();

    AdsDisplayer createDisplayer(BidEntry entry);

    void setSlot(AdsSlot slot);
    void setStatus(BidStatus status);

    void onWon();
}
