package com.elravo.giads.mediators.admob;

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
 * Bidder for AdMob rewarded ads. The bid value and the day it was fetched are static, so every
 * instance shares one cache.
 */
public class AdmobRewardedBidder extends WinTrackingBidder {

    /**
     * -1 means no request day has been recorded yet.
     */
    static int cachedDay = -1;
    /**
     * 0 means nothing is cached, which forces a network request.
     */
    static int cachedValue = 0;

    private String appId;
    AdmobMediation mediation;
    String bidId;

    public AdmobRewardedBidder(String pAppId) {
        super("ADMOB");
        appId = pAppId;
        mediation = null;
        bidId = "";
    }

    @Override
    public AdsDisplayer createDisplayer(BidEntry pRequest) {
        return new DisplayerListener(mediation, pRequest.slot, this);
    }

    @Override
    public void onWon() {

    }


    @Override
    public void setSlot(AdsSlot pSlot) {
        // There is no break, so if several AdmobMediations are registered the last one wins.
        for (AdsSessionListener integ : pSlot.GetAds().GetIntegrations()) {
            if (integ instanceof AdmobMediation) {
                mediation = (AdmobMediation) integ;
            }
        }
        // mediation is never reset, so a value from an earlier bind survives a slot that has no
        // AdmobMediation.
        if(mediation == null){
            GILogger.w("Can't bind admob bidder to slot - no integration registered");
            return;
        }
        GILogger.d("AdmobBidder binded to slot");
    }

    @Override
    public void setStatus(Bidder.BidStatus pReason) {

    }

    @Override
    public void startBidding(Auction pContext) {
        // mediation is dereferenced here, so setSlot must already have found an
        // AdmobMediation, or this throws NullPointerException.
        setActivity(mediation.getActivity());
        String country = pContext.getUser().GetUserCountry();
        GILogger.d("Requesting Admob for " + country);
        int curDay = cacheDay();

        // && binds tighter than ||, so a single-item auction always takes the cached path.
        // Otherwise the cache is reused only if it is nonzero, from the same day, and neither
        // USE_WINS nor USE_SERVER_CALLBACK is set.
        if(cachedValue != 0 && curDay == cachedDay && !AdsSettings.USE_WINS && !AdsSettings.USE_SERVER_CALLBACK || pContext.isSingleItemAuction()){
            if(pContext.isSingleItemAuction()){
                GILogger.d("Running fast rewarded auction");
                // This overwrites the shared static value that every instance reads.
                cachedValue = 1;
                cachedDay = -1;
            }
            GILogger.d("Return cached value: " + cachedValue + " for date " + curDay);
            new GIAsync(new RewardedBidWaiter(this, pContext, this));
            return;
        }

        // ADMOB_BID_URL must already end with a query separator, because "app=" is appended to it
        // directly.
        String url = AdsSettings.ADMOB_BID_URL + "app=" + appId + "&country=" + country + "&user_id=" +  pContext.getUser().GetUserID() + "&wins=" + getWins();
        GILogger.d("ADMOB URL: " + url);
        GIHTTPHelper requester = new GIHTTPHelper(url);
        requester.MakeRequest(true, new RewardedBidCallback(this, pContext, this));
    }

    /**
     * Always returns false while ADS_NETWORK_WAIT is set. Otherwise the auction's highest bid must
     * be strictly greater than this bid: with pValue 5, a highest bid of 5 waits and 6 skips.
     */
    public boolean canSkipWait(Auction pContext, int pValue){
        if(AdsSettings.ADS_NETWORK_WAIT){
            return false;
        }
        int highest = pContext.getHighestBid();
        if(highest > pValue){
            GILogger.d("Skipping Admob wait: " + highest + " > " + pValue);
            return true;
        }
        return false;
    }

    @Override
    public String getBidderName() {
        return "ADMOB";
    }

    @Override
    public String getBidderId() {
        return bidId;
    }

    /**
     * Only the day number is compared, so the 3rd of one month matches the 3rd of the next. The
     * value is 1 to 31 in the device's default time zone.
     */
    @Override
    public int currentDay() {
        // the win count is kept per day; a cached bid value keeps cacheDay's
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public String toString(){
        return getBidderName();
    }
}
