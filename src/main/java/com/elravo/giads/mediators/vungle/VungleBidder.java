/*
 * Takes part in the ad auction for Vungle. setSlot finds the slot's VungleIntegration.
 * startBidding either asks the bid server over HTTP or replays a cached bid through a background
 * task. createDisplayer wraps the integration's loaded placement for showing. setSlot
 * must run before startBidding, canSkipWait or createDisplayer, because all of them read
 * integration. The cache fields are static, so every VungleBidder instance shares one cached value
 * and one day.
 */
package com.elravo.giads.mediators.vungle;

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

public class VungleBidder extends WinTrackingBidder {

    private String appId;
    VungleIntegration integration;
    String bidId;
    /**
     * Holds the day value (year and day of year) for the cached bid. -1 never equals such a day, so
     * while it stays -1 startBidding always goes to the server.
     */
    static int lastCacheDay = -1;
    /**
     * Zero means there is no cached bid; any other value, together with a matching day, lets
     * startBidding skip the HTTP call.
     */
    static int cachedEcpm = 0;

    public VungleBidder(String appId) {
        super("VUNGLE");
        this.appId = appId;
        integration = null;
        bidId = "";
    }

    @Override
    public String toString() {
        return getBidderName();
    }

    @Override
    public AdsDisplayer createDisplayer(BidEntry r) {
        return new VungleDisplayer(integration, r.slot, this, integration.getLoadedPlacement());
    }

    @Override
    public void onWon() {

    }

    @Override
    public void setSlot(AdsSlot adsSlot) {
        // If several VungleIntegration instances are registered, the last one in the list is kept.
        for (AdsSessionListener i : adsSlot.GetAds().GetIntegrations()) {
            if (i instanceof VungleIntegration) {
                integration = (VungleIntegration)i;
            }
        }
        if (integration == null) {
            GILogger.w("Can't bind vungle bidder to slot - no integration registered");
        } else {
            GILogger.d("VungleBidder binded to slot");
        }
    }

    @Override
    public void setStatus(Bidder.BidStatus r) {

    }

    @Override
    public void startBidding(final Auction adc) {

        // The activity comes from the bound integration, so setSlot must have found one first.
        setActivity(integration.getActivity());
        String country = adc.getUser().GetUserCountry();
        GILogger.d("Requesting Vungle for "+country);
        int day = cacheDay();
        GILogger.d("Cache try: "+cachedEcpm+" "+day+" "+AdsSettings.USE_WINS+" "+AdsSettings.USE_SERVER_CALLBACK);
        // The cached bid is reused only within the same day and when neither wins nor server callbacks are used
        if (cachedEcpm == 0 || day != lastCacheDay || AdsSettings.USE_WINS || AdsSettings.USE_SERVER_CALLBACK) {
            // For example, appId a1, country US, user u7 and 2 wins append
            // app=a1&country=US&user_id=u7&wins=2 to VUNGLE_BID_URL.
            String url = AdsSettings.VUNGLE_BID_URL  + "app=" + appId + "&country=" + country + "&user_id=" + adc.getUser().GetUserID() + "&wins=" + getWins();
            GILogger.d("VUNGLE URL: "+url);
            GIHTTPHelper req = new GIHTTPHelper(url);
            VungleBidResponseListener handler = new VungleBidResponseListener(this, adc, this);
            req.MakeRequest(true, handler);
        } else {
            GILogger.d("Return cached value: "+cachedEcpm+" for date "+day);
            // The cached path also replies through GIAsync rather than inline, so the auction
            // context gets its answer the same way as from a server request.
            new GIAsync(new VungleBidWaiter(this, adc, this));
        }
    }

    // Returns true when waiting for Vungle can be skipped
    public boolean canSkipWait(Auction adc, int timeout) {
        if (AdsSettings.ADS_NETWORK_WAIT) {
            return false;
        }
        int potentialEcpm = adc.getHighestBid();
        int myMax = integration.getMaxFloor();
        // Skipping needs the highest bid to beat both this network's highest placement floor
        // and this bid. For example, highest 50, max floor 30 and this bid 40 give
        // true, while a bid of 60 gives false.
        if (potentialEcpm > myMax && potentialEcpm > timeout) {
            GILogger.d("Skipping Vungle wait: "+potentialEcpm+" > "+timeout+" / "+myMax);
            return true;
        }
        return false;
    }

    @Override
    public String getBidderName() {
        return "VUNGLE";
    }

    @Override
    public String getBidderId() {
        return bidId;
    }

    @Override
    public int currentDay() {
        // Only the day of the month is compared, not the month or the year.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
