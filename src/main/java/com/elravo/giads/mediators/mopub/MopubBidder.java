/*
 * Acts as the rewarded-video bidder for MoPub. setSlot must run first to find the MopubMediator
 * among the registered integrations. startBidding then either reuses a same-day cached bid through
 * MopubBidWaiter on GIAsync, or fetches a fresh bid over HTTP through MopubBidResponseListener.
 * Both paths wait for the video and end with onBidResult or onBidFailed on the Auction, and both
 * use shouldSkipWait. createDisplayer returns a MopubDisplayer for the winning entry.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.WinTrackingBidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.rewarded.auction.BidEntry;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

public class MopubBidder extends WinTrackingBidder {
    /**
     * Both cache fields are static, so all MopubBidder instances share them. The value -1 never
     * equals a day, so nothing is reused before the first response.
     */
    static int cachedDay = -1;
    static int cachedValue;
    private String appId;
    /**
     * Empty until a response carries an "id". It is returned as the bidder id.
     */
    String bidId;
    /**
     * Null until setSlot finds a mediator. startBidding, both waiters and the displayer
     * dereference it.
     */
    MopubMediator integration;

    @Override
    public String getBidderName() {
        return "MOPUB";
    }

    public MopubBidder(String appId) {
        super("MOPUB");
        this.appId = appId;
        this.integration = null;
        this.bidId = "";
    }

    @Override
    public void setStatus(Bidder.BidStatus status) {
    }

    @Override
    public String getBidderId() {
        return this.bidId;
    }

    @Override
    public int currentDay() {
        // Field 5 is Calendar.DAY_OF_MONTH, so the win count is kept by day of month only. The
        // same day number in another month still matches.
        return Calendar.getInstance().get(5);
    }

    @Override
    public void onWon() {
    }

    @Override
    public String toString() {
        return getBidderName();
    }

    @Override
    public void setSlot(AdsSlot slot) {
        // If several integrations are MopubMediator, the last one found is kept.
        for (AdsSessionListener listener : slot.GetAds().GetIntegrations()) {
            if (listener instanceof MopubMediator) {
                this.integration = (MopubMediator) listener;
            }
        }
        if (this.integration == null) {
            GILogger.w("Can't bind mopub bidder to slot - no integration registered");
        } else {
            GILogger.d("MopubBidder binded to slot");
        }
    }

    @Override
    public void startBidding(Auction slotRequest) {
        // Needs the integration bound by setSlot.
        setActivity(this.integration.getActivity());
        String country = slotRequest.getUser().GetUserCountry();
        GILogger.d("Requesting Mopub for " + country);
        int currentDay = cacheDay();
        // A bid fetched earlier the same day is reused unless win tracking or server callbacks are on
        if (cachedValue != 0 && currentDay == cachedDay && !AdsSettings.USE_WINS && !AdsSettings.USE_SERVER_CALLBACK) {
            GILogger.d("Return cached value: " + cachedValue + " for date " + currentDay);
            new GIAsync(new MopubBidWaiter(this, slotRequest, this));
            return;
        }
        // Query parameters are appended in the order app, country, user_id, wins. The base URL
        // must allow "app=" to follow it directly.
        String url = (AdsSettings.MOPUB_BID_URL + "app=" + this.appId) + "&country=" + country;
        String url2 = url + "&user_id=" + slotRequest.getUser().GetUserID() + "&wins=" + getWins();
        GILogger.d("Mopub URL: " + url2);
        new GIHTTPHelper(url2).MakeRequest(true, new MopubBidResponseListener(this, slotRequest, this));
    }

    public boolean shouldSkipWait(Auction auction, int currentValue) {
        // With network wait enabled, waiting is never cut short.
        if (AdsSettings.ADS_NETWORK_WAIT) {
            return false;
        }
        int highestBid = auction.getHighestBid();
        // A tie keeps waiting. For example, with its own bid at 150, a highest bid of 150 waits
        // and 151 skips.
        if (highestBid <= currentValue) {
            return false;
        }
        GILogger.d("Skipping Mopub wait: " + highestBid + " > " + currentValue);
        return true;
    }

    @Override
    public AdsDisplayer createDisplayer(BidEntry winner) {
        return new MopubDisplayer(this.integration, winner.slot, this);
    }
}
