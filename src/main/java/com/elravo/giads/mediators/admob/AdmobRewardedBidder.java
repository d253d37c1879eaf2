package com.elravo.giads.mediators.admob;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.rewarded.AdsBaseBidder;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.a.AuctionContext;
import com.elravo.giads.rewarded.a.AuctionRequest;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

/**
 * Bidder for AdMob rewarded ads. The bid value and the day it was fetched are static, so every
 * instance shares one cache.
 */
public class AdmobRewardedBidder extends AdsBaseBidder {

    /**
     * -1 means no request day has been recorded yet.
     */
    static int lastRequestDay = -1;
    /**
     * 0 means nothing is cached, which forces a network request.
     */
    static int cachedValue = 0;

    private String appId;
    AdmobIntegration integration;
    String bidToken;

    public AdmobRewardedBidder(String pAppId) {
        super("ADMOB");
        appId = pAppId;
        integration = null;
        bidToken = "";
    }

    @Override
    public AdsDisplayer createDisplayer(AuctionRequest pRequest) {
        return new AdmobRewardedDisplayer(integration, pRequest.slot, this);
    }

    @Override
    public void reset() {

    }


    @Override
    public void bindSlot(AdsSlot pSlot) {
        // There is no break, so if several AdmobIntegrations are registered the last one wins.
        for (AdsIntegration integ : pSlot.GetAds().GetIntegrations()) {
            if (integ instanceof AdmobIntegration) {
                integration = (AdmobIntegration) integ;
            }
        }
        // integration is never reset, so a value from an earlier bind survives a slot that has no
        // AdmobIntegration.
        if(integration == null){
            GILogger.w("Can't bind admob bidder to slot - no integration registered");
            return;
        }
        GILogger.d("AdmobBidder binded to slot");
    }

    @Override
    public void onBidFinished(AdsBidder.BidLossReason pReason) {

    }

    @Override
    public void requestBid(AuctionContext pContext) {
        // integration is dereferenced here, so bindSlot must already have found an
        // AdmobIntegration, or this throws NullPointerException.
        bindSlot(integration.getRewardedSlot());
        String country = pContext.getUserInfo().GetUserCountry();
        GILogger.d("Requesting Admob for " + country);
        int curDay = getDayOfMonth();

        // && binds tighter than ||, so a fast auction always takes the cached path. Otherwise the
        // cache is reused only if it is nonzero, from the same day, and neither USE_WINS nor
        // USE_SERVER_CALLBACK is set.
        if(cachedValue != 0 && curDay == lastRequestDay && !AdsSettings.USE_WINS && !AdsSettings.USE_SERVER_CALLBACK || pContext.isFastAuction()){
            if(pContext.isFastAuction()){
                GILogger.d("Running fast rewarded auction");
                // This overwrites the shared static value that every instance reads.
                cachedValue = 1;
            }
            GILogger.d("Return cached value: " + cachedValue + " for date " + curDay);
            new GIAsync(new AdmobRewardedCachedTask(this, pContext, this));
            return;
        }

        // ADMOB_BID_URL must already end with a query separator, because "app=" is appended to it
        // directly.
        String url = AdsSettings.ADMOB_BID_URL + "app=" + appId + "&country=" + country + "&user_id=" +  pContext.getUserInfo().GetUserID() + "&wins=" + getWins();
        GILogger.d("ADMOB URL: " + url);
        GIHTTPHelper requester = new GIHTTPHelper(url);
        requester.MakeRequest(true, new AdmobRewardedBidCallback(this, pContext, this));
    }

    /**
     * Always returns false while ADS_NETWORK_WAIT is set. Otherwise the elapsed time must be
     * strictly greater than the limit: with pSeconds 5, an elapsed time of 5 waits and 6 skips.
     */
    public boolean shouldSkipWait(AuctionContext pContext, int pSeconds){
        if(AdsSettings.ADS_NETWORK_WAIT){
            return false;
        }
        int time = pContext.getElapsedSeconds();
        if(time > pSeconds){
            GILogger.d("Skipping Admob wait: " + time + " > " + pSeconds);
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "ADMOB";
    }

    @Override
    public String getBidToken() {
        return bidToken;
    }

    /**
     * Only the day number is compared, so the 3rd of one month matches the 3rd of the next. The
     * value is 1 to 31 in the device's default time zone.
     */
    @Override
    public int getDayOfMonth() {
        // a cached bid value is only reused on the same day
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public String toString(){
        return getName();
    }
}
