/*
 * Takes part in the ad auction for Vungle. bindToSlot finds the slot's VungleIntegration.
 * requestBid either asks the bid server over HTTP or replays a cached bid through a background
 * task. createDisplayer wraps the integration's current placement entry for showing. bindToSlot
 * must run before requestBid, canSkipWait or createDisplayer, because all of them read
 * integration. The cache fields are static, so every VungleBidder instance shares one cached value
 * and one day.
 */
package com.elravo.giads.mediators.vungle;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.rewarded.AdsBaseBidder;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.auction.AuctionContext;
import com.elravo.giads.rewarded.auction.AuctionRequest;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

public class VungleBidder extends AdsBaseBidder {

    private String appId;
    VungleIntegration integration;
    String bidToken;
    /**
     * Holds the day-of-month value for the cached bid. -1 never equals a day of the month, so
     * while it stays -1 requestBid always goes to the server.
     */
    static int lastDay = -1;
    /**
     * Zero means there is no cached bid; any other value, together with a matching day, lets
     * requestBid skip the HTTP call.
     */
    static int cachedValue = 0;

    public VungleBidder(String appId) {
        super("VUNGLE");
        this.appId = appId;
        integration = null;
        bidToken = "";
    }

    @Override
    public String toString() {
        return getNetworkName();
    }

    @Override
    public AdsDisplayer createDisplayer(AuctionRequest r) {
        return new VungleDisplayer(integration, r.slot, this, integration.getCurrentEntry());
    }

    @Override
    public void reset() {

    }

    @Override
    public void bindToSlot(AdsSlot adsSlot) {
        // If several VungleIntegration instances are registered, the last one in the list is kept.
        for (AdsIntegration i : adsSlot.GetAds().GetIntegrations()) {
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
    public void onBidLost(AdsBidder.BidLossReason r) {

    }

    @Override
    public void requestBid(final AuctionContext adc) {

        // The activity comes from the bound integration, so bindToSlot must have found one first.
        setActivity(integration.getActivity());
        String country = adc.getUser().GetUserCountry();
        GILogger.d("Requesting Vungle for "+country);
        int day = getCurrentDay();
        GILogger.d("Cache try: "+cachedValue+" "+day+" "+AdsSettings.USE_WINS+" "+AdsSettings.USE_SERVER_CALLBACK);
        // The cached bid is reused only within the same day and when neither wins nor server callbacks are used
        if (cachedValue == 0 || day != lastDay || AdsSettings.USE_WINS || AdsSettings.USE_SERVER_CALLBACK) {
            // For example, appId a1, country US, user u7 and 2 wins append
            // app=a1&country=US&user_id=u7&wins=2 to VUNGLE_BID_URL.
            String url = AdsSettings.VUNGLE_BID_URL  + "app=" + appId + "&country=" + country + "&user_id=" + adc.getUser().GetUserID() + "&wins=" + getWins();
            GILogger.d("VUNGLE URL: "+url);
            GIHTTPHelper req = new GIHTTPHelper(url);
            VungleBidResponseHandler handler = new VungleBidResponseHandler(this, adc, this);
            req.MakeRequest(true, handler);
        } else {
            GILogger.d("Return cached value: "+cachedValue+" for date "+day);
            // The cached path also replies through GIAsync rather than inline, so the auction
            // context gets its answer the same way as from a server request.
            new GIAsync(new VungleCachedBidTask(this, adc, this));
        }
    }

    // Returns true when waiting for Vungle can be skipped
    public boolean canSkipWait(AuctionContext adc, int timeout) {
        if (AdsSettings.ADS_NETWORK_WAIT) {
            return false;
        }
        int potentialEcpm = adc.getPotentialEcpm();
        int myMax = integration.getMaxPriority();
        // Skipping needs the potential eCPM to beat both this network's highest placement priority
        // and the timeout value. For example, potential 50, max priority 30 and timeout 40 give
        // true, while timeout 60 gives false.
        if (potentialEcpm > myMax && potentialEcpm > timeout) {
            GILogger.d("Skipping Vungle wait: "+potentialEcpm+" > "+timeout+" / "+myMax);
            return true;
        }
        return false;
    }

    @Override
    public String getNetworkName() {
        return "VUNGLE";
    }

    @Override
    public String getBidToken() {
        return bidToken;
    }

    @Override
    public int getCurrentDay() {
        // Only the day of the month is compared, not the month or the year.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }
}
