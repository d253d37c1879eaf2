package com.elravo.giads.mediators.unity;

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

/**
 * Rewarded bidder for Unity Ads. It depends on the UnityMediator that bindSlot finds among the
 * slot's integrations.
 */
public class UnityBidder extends AdsBaseBidder {
    private String appId;
    UnityMediator unityMediator;
    String bidKey;
    /**
     * Static, so this cache is shared by every UnityBidder instance.
     */
    static int cachedWins = 0;
    static int cachedDay = -1;

    public UnityBidder(String appId) {
        super("UNITY");

        this.appId = appId;
        this.unityMediator = null;
        this.bidKey = "";
    }

    @Override
    public void onReset() {

    }

    @Override
    public void bindSlot(AdsSlot slot) {
        // If several UnityMediator integrations are registered, the last one is kept. If there are
        // none, unityMediator stays null, and requestBid, shouldSkipWait and createDisplayer all
        // use it.
        for(AdsIntegration obj: slot.GetAds().GetIntegrations()) {
            if(obj instanceof UnityMediator) {
                unityMediator = (UnityMediator)obj;
            }
        }

        if(unityMediator == null) {
            GILogger.w("Can't bind unity bidder to slot - no integration registered");
        } else {
            GILogger.d("UnityAdsBidder binded to slot");
        }


    }

    @Override
    public AdsDisplayer createDisplayer(AuctionRequest request) {
        AdsDisplayer result = new UnityDisplayer(unityMediator, request.slot, this);
        return result;
    }

    @Override
    public void requestBid(final AuctionContext context) {
        setActivity(unityMediator.getActivity());
        String country = context.getUser().GetUserCountry();

        GILogger.d("Requesting UnityAds for " + country);
        int day = getDayOfMonth();

        // The cache is used only for a non-zero count stored for today's day of month, and only
        // with both wins and server callbacks off. Because only the day number is compared, the
        // same day next month also matches.
        if(cachedWins != 0 && day == cachedDay && !AdsSettings.USE_WINS && !AdsSettings.USE_SERVER_CALLBACK) {
            GILogger.d("Return cached value: " + cachedWins + " for date " + day);
            new GIAsync(new UnityCacheCallback(this, context, this));
        } else {
            String url = AdsSettings.UNITY_BID_URL +
                    "app="+ appId +
                    "&country=" + country +
                    "&user_id=" + context.getUser().GetUserID() +
                    "&wins=" + getWins();

            GILogger.d("Unity URL: " + url);

            GIHTTPHelper helper = new GIHTTPHelper(url);
            helper.MakeRequest(true, new UnityHttpCallback(this, context, this));
        }
    }

    public boolean shouldSkipWait(AuctionContext context, int timeout) {
        // With ADS_NETWORK_WAIT on, the auction always waits for Unity.
        if(AdsSettings.ADS_NETWORK_WAIT) return false;

        int currentPriority = context.getCurrentPriority();
        int totalWaitingPriority = unityMediator.getMaxPriority();

        // Skip only when the current priority exceeds both the highest Unity bid and the timeout.
        // Example: current 50, max bid 30, timeout 40 skips, but a timeout of 60 waits.
        if(currentPriority > totalWaitingPriority && currentPriority > timeout) {
            GILogger.d("Skipping Unity wait: " + currentPriority + " > " + timeout + " / " + totalWaitingPriority);
            return true;
        }
        return false;
    }

    @Override
    public String getBidderId() {
        return "UNITY";
    }

    @Override
    public void onBidLost(AdsBidder.BidLossReason reason) {
        //Nothing
    }

    @Override
    public int getDayOfMonth() {
        Calendar cal = Calendar.getInstance();
        // Day of month, 1 to 31, in the default time zone.
        return cal.get(Calendar.DATE); //Give the day in integer
    }

    @Override
    public String getBidKey() {
        return bidKey;
    }

    @Override
    public String toString() {
        return getBidderId();
    }
}
