package com.elravo.giads.interstitial;

import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giads.interstitial.auctions.AuctionBid;

/**
 * Contract for one interstitial participant. Each requestBid is expected to end with the bidder
 * calling onBidResult or onBidFailed on the auction.
 */
public interface InterstitialBidder {
    /** Creates displayer for given auction winner */
    public AdsDisplayerInterstitial createDisplayer(AuctionBid bid);

    /** Called when auction check must be performed */
    public void requestBid(Auction auction);

    /** Mark as bidder for slot */
    public void bindToSlot(AdsSlotInterstitial slot);

    /** Called when auction finished, but we didn't win */
    public void onBidFailed(BidFailReason reason);

    /** Called when auction finished and we are the winner */
    public void onAuctionStart();

    /** Name of bidder for debug */
    public String getName();

    /**
     * NO_BID covers failed and zero-price bids. BID_TIMEOUT marks bidders that had not answered
     * when the timer fired.
     */
    public static enum BidFailReason {
        NO_BID, BID_TIMEOUT, NOT_HIGHEST_BID, INVALID_BID
    }
}
