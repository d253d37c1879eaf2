package com.elravo.giads.mediators.unity;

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

/**
 * Rewarded bidder for Unity Ads. It depends on the UnityMediator that setSlot finds among the
 * slot's integrations.
 */
public class UnityBidder extends WinTrackingBidder {
    private String appId;
    UnityMediator mediator;
    String bidId;
    /**
     * Static, so this cache is shared by every UnityBidder instance.
     */
    static int cachedEcpm = 0;
    static int cachedDay = -1;

    public UnityBidder(String appId) {
        super("UNITY");

        this.appId = appId;
        this.mediator = null;
        this.bidId = "";
    }

    @Override
    public void onWon() {

    }

    @Override
    public void setSlot(AdsSlot slot) {
        // If several UnityMediator integrations are registered, the last one is kept. If there are
        // none, mediator stays null, and startBidding, canSkipWait and createDisplayer all
        // use it.
        for(AdsSessionListener obj: slot.GetAds().GetIntegrations()) {
            if(obj instanceof UnityMediator) {
                mediator = (UnityMediator)obj;
            }
        }

        if(mediator == null) {
            GILogger.w("Can't bind unity bidder to slot - no integration registered");
        } else {
            GILogger.d("UnityAdsBidder binded to slot");
        }


    }

    @Override
    public AdsDisplayer createDisplayer(BidEntry request) {
        AdsDisplayer result = new UnityDisplayer(mediator, request.slot, this);
        return result;
    }

    @Override
    public void startBidding(final Auction context) {
        setActivity(mediator.getActivity());
        String country = context.getUser().GetUserCountry();

        GILogger.d("Requesting UnityAds for " + country);
        int day = cacheDay();

        // The cache is used only for a non-zero count stored for today, and only with both wins
        // and server callbacks off.
        if(cachedEcpm != 0 && day == cachedDay && !AdsSettings.USE_WINS && !AdsSettings.USE_SERVER_CALLBACK) {
            GILogger.d("Return cached value: " + cachedEcpm + " for date " + day);
            new GIAsync(new BidWaitRunnable(this, context, this));
        } else {
            String url = AdsSettings.UNITY_BID_URL +
                    "app="+ appId +
                    "&country=" + country +
                    "&user_id=" + context.getUser().GetUserID() +
                    "&wins=" + getWins();

            GILogger.d("Unity URL: " + url);

            GIHTTPHelper helper = new GIHTTPHelper(url);
            helper.MakeRequest(true, new BidResponseListener(this, context, this));
        }
    }

    public boolean canSkipWait(Auction context, int timeout) {
        // With ADS_NETWORK_WAIT on, the auction always waits for Unity.
        if(AdsSettings.ADS_NETWORK_WAIT) return false;

        int currentPriority = context.getHighestBid();
        int totalWaitingPriority = mediator.getMaxFloor();

        // Skip only when the highest bid exceeds both the highest Unity floor and this bid.
        // Example: highest 50, max floor 30, this bid 40 skips, but a bid of 60 waits.
        if(currentPriority > totalWaitingPriority && currentPriority > timeout) {
            GILogger.d("Skipping Unity wait: " + currentPriority + " > " + timeout + " / " + totalWaitingPriority);
            return true;
        }
        return false;
    }

    @Override
    public String getBidderName() {
        return "UNITY";
    }

    @Override
    public void setStatus(Bidder.BidStatus reason) {
        //Nothing
    }

    @Override
    public int currentDay() {
        Calendar cal = Calendar.getInstance();
        // Day of month, 1 to 31, in the default time zone.
        return cal.get(Calendar.DATE); //Give the day in integer
    }

    @Override
    public String getBidderId() {
        return bidId;
    }

    @Override
    public String toString() {
        return getBidderName();
    }
}
