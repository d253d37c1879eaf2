/*
 * Turns a finished interstitial auction into a loaded ad. It asks the winning bidder for a
 * displayer, records the request in stats, then starts the interstitial request with an
 * InterstitialRequestCallback that reports back to the same listener and slot. A missing winner or
 * a missing displayer fails the listener at once, and nothing is requested.
 */
package com.elravo.giads;

import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsRequestInterstitialListener;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.InterstitialBidder;
import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giads.interstitial.auctions.AuctionBid;
import com.elravo.giads.interstitial.auctions.AuctionListener;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;

class InterstitialAuctionHandler implements AuctionListener {
    final GIAds ads;
    final AdsSlotInterstitial slot;
    final AdsRequestInterstitialListener listener;

    InterstitialAuctionHandler(GIAds parent, AdsRequestInterstitialListener listener, AdsSlotInterstitial slot) {
        this.ads = parent;
        this.listener = listener;
        this.slot = slot;
    }

    @Override
    public void onAuctionFinished(Auction auction, AuctionBid winner) {
        // This path touches no session counter, unlike the rewarded handler's no-winner path.
        if (winner == null)
        {
            GILogger.w("Auction failed with no winner");
            listener.OnRequestFailed("There's no winner in auction");
            return;
        }

        AdsDisplayerInterstitial displayer = winner.bidder.createDisplayer(winner);
        if (displayer == null)
        {
            GILogger.w("Auction failed with no displayer");
            listener.OnRequestFailed("Bidder didn't provide displayer");
            return;
        }

        // The request is logged before loading starts; the callback later logs the matching
        // completed or failed event under the same slot and bidder name.
        ads.GetStats().OnRequestVideo(slot.GetID(), winner.bidder.getName(), AdsRequestPersonalizedEnum.UNKNOWN);

        InterstitialBidder network = winner.bidder;
        // The callback keeps this handler so it can reach the listener, the slot and GIAds.
        displayer.RequestInterstitial(ads.context, new InterstitialRequestCallback(this, displayer, network));
    }
}
