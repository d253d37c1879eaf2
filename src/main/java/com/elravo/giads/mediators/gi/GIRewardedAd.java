/*
 * Bidder for in-house GI ads in the rewarded auction. setSlot must run first, because it finds the
 * in-house integration among the slot's integrations. startBidding then either asks that
 * integration's cache loader for a bid or schedules a delayed failure. The bid handler stores the
 * ad id and payload here, and createDisplayer later picks a web or cached-video displayer from the
 * winning bid's data.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.rewarded.auction.BidEntry;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;

public class GIRewardedAd implements Bidder {
    private String adId;
    private String adPayload;
    private String slotId;
    private Auction callback;
    /**
     * Set only by setSlot; if the slot has several in-house integrations, the last one wins, and
     * if it has none this stays null.
     */
    InhouseAdsIntegration integration;
    private boolean bidReceived;
    private boolean adPrepared;
    private int elapsed;
    private int attempts;

    public void setAdPayload( String adPayload )
    {
        this.adPayload = adPayload;
    }
    public GIRewardedAd(String slotId )
    {
        this.slotId = slotId;
        this.adId = "";
        this.adPayload = "";
    }

    @Override
    public String getBidderId()
    {
        // Empty until a bid arrives, then holds the ad id supplied with that bid.
        return this.adId;
    }

    @Override
    public String toString()
    {
        return getBidderName();
    }

    @Override
    public void setSlot(AdsSlot slot) {
        for(AdsSessionListener listener : slot.GetAds().GetIntegrations() )
            if ( listener instanceof InhouseAdsIntegration)
                this.integration = (InhouseAdsIntegration)listener;
    }

    @Override
    public String getBidderName() {
        return AdsSettings.GI_BIDDER_TYPE;
    }

    @Override
    public void startBidding(Auction callback) {
        this.callback = callback;
        // A bid is requested when the timer is disabled or the GI placement timer allows showing;
        // otherwise no request is made and the auction receives a failure after a short delay.
        if(!AdsSettings.GI_TIMER_USED || integration.getAds().GetTimers().CanShow( AdsSettings.GI_TIMER_PLACEMENT ))
        {
            integration.getCache().getLoader().requestBid(new BidResponseHandler(this, callback, this, callback));
        }else
        {
            new GIAsync(new BidTimeoutRunnable(this, callback, this));
        }
    }

    public void setAdId( String adId ) {
        this.adId = adId;
    }

    @Override
    public void onWon() {
        this.integration.getCache().getLoader().onWon();
        // Logs the stored flags and counters with 1 and 0 in the last two slots; setStatus logs 0
        // and the status ordinal instead.
        this.callback.getAds().OnLogGIResult(this.bidReceived?1:0, this.adPrepared?1:0,this.elapsed,this.attempts,1,0);
    }

    @Override
    public void setStatus(BidStatus status) {
        this.callback.getAds().OnLogGIResult(this.bidReceived?1:0, this.adPrepared?1:0,this.elapsed,this.attempts,0,status.ordinal());
    }

    @Override
    public AdsDisplayer createDisplayer(BidEntry bid) {
        String url = bid.data.toString();
        if(url.startsWith("http://") || url.startsWith("https://"))
        {
            return new InhouseWebDisplayer(this.integration,url,bid.slot,this, adPayload);
        }else {
            return new InhouseCachedVideoDisplayer(this.slotId, url, bid.slot, this, this.integration);
        }
    }
}
