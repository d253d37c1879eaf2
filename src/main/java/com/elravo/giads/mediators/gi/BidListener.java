/*
 * Receives the outcome of a bid request: either a priced bid or a failure reason.
 */
package com.elravo.giads.mediators.gi;

public interface BidListener {
    void onBidReceived(  int cpmValue, String cpmData, String adId, String payloadTextData );
    void onBidFailed(String reason);
}
