/*
 * Turns a finished rewarded auction into a video request. It checks for a winner and its
 * displayer, logs the request, requires an impression id when server callbacks are on, and starts
 * RequestVideo with a RewardedRequestCallback that carries that id. Every failure path calls
 * OnRequestFailed on the listener, but only the no-winner path also resets the GIAds session
 * counter.
 */
package com.elravo.giads;

import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsRequestListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.rewarded.auction.AuctionListener;
import com.elravo.giads.rewarded.auction.BidEntry;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;

class RewardedAuctionHandler implements AuctionListener {
    final GIAds ads;
    final AdsSlot slot;
    final AdsRequestListener listener;

    RewardedAuctionHandler(GIAds parent, AdsRequestListener listener, AdsSlot slot) {
        this.ads = parent;
        this.listener = listener;
        this.slot = slot;
    }

    @Override
    public void onAuctionFinished(Auction auction, BidEntry winner) {
        if (winner == null)
        {
            GILogger.w("Auction failed with no winner");
            listener.OnRequestFailed("There's no winner in auction");
            ads.sessionCounter = 0;
            return;
        }

        AdsDisplayer displayer = winner.bidder.createDisplayer(winner);
        if (displayer == null)
        {
            GILogger.w("Auction failed with no displayer");
            listener.OnRequestFailed("Bidder didn't provide displayer");
            return;
        }

        // The request is logged before the impression id check, so a stats request entry exists
        // even when that check fails next.
        ads.GetStats().OnRequestVideo(slot.GetID(), winner.bidder.getBidderName(), AdsRequestPersonalizedEnum.UNKNOWN);

        Bidder network = winner.bidder;

        // The impression id comes from the auction rather than the bid; the callback stores it as
        // GIAds.serverCallbackSlot once loading completes.
        String impressionId = auction.getWinnerId();
        if (AdsSettings.USE_SERVER_CALLBACK && ((impressionId == null) || impressionId.equals(""))) {
            GILogger.w("Auction failed with no impression id");
            listener.OnRequestFailed("Bidder didn't provide displayer");
            return;
        }

        displayer.RequestVideo(ads.context, new RewardedRequestCallback(this, impressionId, displayer, network));
    }
}
