/*
 * Given to GIAsync when the GI placement timer does not allow showing, it waits about half a
 * second and then reports a failed bid for the ad to the auction.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;

class BidTimeoutRunnable implements Runnable {
    final GIRewardedAd owner;
    final Auction callback;
    final com.elravo.giads.rewarded.Bidder ad;

    BidTimeoutRunnable(GIRewardedAd owner, Auction callback, Bidder ad) {
        this.owner = owner;
        this.callback = callback;
        this.ad = ad;
    }

    @Override
    public void run() {
        try
        {
            // An interrupted sleep is swallowed, so the failure is still reported, just sooner.
            Thread.sleep(500);
        }catch( Exception ex )
        {
            //silent exception
        }
        this.callback.onBidFailed( this.ad, "Timeout not passed" );
    }
}
