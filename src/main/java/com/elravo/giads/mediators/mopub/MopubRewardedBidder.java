/*
 * Rewarded-video bidder for the MoPub mediator. Binding picks the MopubMediator from the slot's
 * integrations. Each bid either queries the bid URL over HTTP with app, country, user id and win
 * count, or replays a cached win count through GIAsync. Both paths hand this bidder and the
 * auction context to a handler class. The cached win count and day are static, so all instances
 * share them.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.rewarded.AdsBaseBidder;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.auctions.AuctionContext;
import com.elravo.giads.rewarded.auctions.AuctionRequest;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

public class MopubRewardedBidder extends AdsBaseBidder {

    private String appId;
    String bidderId;
    /**
     * Shared by all instances; a value of 0 forces a network request.
     */
    static int cachedWins;
    MopubMediator facebookIntegration;

    /**
     * Starts at -1, which no day of the month equals, so the first bid after class load goes to
     * the network.
     */
    static int cachedDay = -1;

    public MopubRewardedBidder(String appId) {
        super("MOPUB");
        this.appId = appId;
        // Stays null until bindToSlot finds a MoPub mediator; requestBid reads its activity, so
        // binding must come first.
        this.facebookIntegration = null;
        bidderId = "";
    }

    @Override
    public void bindToSlot(AdsSlot mSlot) {
        for (AdsIntegration i : mSlot.GetAds().GetIntegrations()) {
            if(i instanceof MopubMediator) {
                facebookIntegration= (MopubMediator) i;
            }
        }
        if(facebookIntegration == null) {
            GILogger.w("Can't bind mopub bidder to slot - no integration registered");
        } else {
            GILogger.d("MopubBidder binded to slot");
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void notifyLoss(AdsBidder.BidLossReason reason) {

    }

    @Override
    public void requestBid(AuctionContext auctionContext) {
        setActivity(facebookIntegration.getActivity());
        String country = auctionContext.getUser().GetUserCountry();
        GILogger.d("Requesting Mopub for " + country);
        int day = this.getDay();
        // The cached value is reused only within the same day of the month
        if(AdsSettings.USE_WINS || cachedWins == 0 || day != cachedDay || AdsSettings.USE_SERVER_CALLBACK) {
            // Parameters are appended straight after MOPUB_BID_URL, so that base must already end
            // where a query string can start.
            String url = AdsSettings.MOPUB_BID_URL + "app=" + appId + "&country=" + country + "&user_id=" + auctionContext.getUser().GetUserID() + "&wins=" + getWins();
            GILogger.d("Mopub URL: " + url);

            GIHTTPHelper helper = new GIHTTPHelper(url);

            helper.MakeRequest(true, new MopubRewardedResponseHandler(this, auctionContext, this));
        } else {
            GILogger.d("Return cached value: " + cachedWins + " for date " + day);
            new GIAsync(new MopubRewardedCachedTask(this, auctionContext, this));
        }
    }

    public boolean shouldWait(AuctionContext auctionContext, int waitLimit) {
        if(AdsSettings.ADS_NETWORK_WAIT) {
            return false;
        }
        int wins = auctionContext.getWins();

        // Skipping needs wins strictly above the limit: with a limit of 5, 5 wins still waits and
        // 6 skips. With ADS_NETWORK_WAIT on, it never skips.
        if(wins > waitLimit) {
            GILogger.d("Skipping Mopub wait: " + wins + " > " + waitLimit);
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "MOPUB";
    }

    @Override
    public String getBidderId() {
        return bidderId;
    }

    @Override
    public int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public AdsDisplayer createDisplayer(AuctionRequest request) {
        return new MopubRewardedDisplayer(this.facebookIntegration, request.slot, this);
    }

    @Override
    public String toString() {
        return getName();
    }
}
