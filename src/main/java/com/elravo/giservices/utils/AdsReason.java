package com.elravo.giservices.utils;

public class AdsReason {
    /**
     * Base wait of an ad auction for bids, in milliseconds; settings key GI_AUCTION_TIMEOUT.
     */
    public static int GI_AUCTION_TIMEOUT = 5000;
}
