package com.elravo.giads.rewarded.auction;

import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;

/**
 * One bidder's outcome in one auction. Auction keeps at most one entry per bidder.
 */
public class BidEntry
{
    public enum BidState
    {
        WAITING,    //no bid yet
        FINISHED,   //bid is valid, and can be compared
        FAILED,     //bidder failed to bid
        TIMEOUT     //auction timed out, and bidder didn't bid on time - otherwise it will be in FINISHED state
    }

    public Bidder bidder;   //runner of auction
    /**
     * Auction sets this to 0 for FAILED and TIMEOUT entries, so only FINISHED amounts are
     * meaningful.
     */
    public int amount;      //amount that bidder published to the bidding
    public AdsSlot slot;    //slot that we trying to bid for
    public BidState state;  //current state of bid
    public Object data;     //data returned by the bidder to display ads

    /**
     * Creates bid
     * @param bidder bidder
     * @param slot slot
     * @param amount amount
     */
    public BidEntry(Bidder bidder ,AdsSlot slot, int amount, Object data, BidState state)
    {
        this.slot = slot;
        this.data = data;
        this.bidder = bidder;
        this.amount = amount;
        this.state = state;
    }
};
