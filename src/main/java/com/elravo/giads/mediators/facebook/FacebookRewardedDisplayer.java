/*
 * Loads and shows one Facebook rewarded video for an auction slot. The constructor records the
 * creation time and creates the RewardedVideoAd and a FacebookRewardedListener bound to this
 * object. RequestVideo stores the load callback and runs a FacebookRewardedLoader on the UI
 * thread, and ShowVideo stores the display listener and GIAds before calling show(). The flags,
 * callback and listener are package-visible, and both the listener and the loader receive this
 * object.
 */
package com.elravo.giads.mediators.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.GIAds;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

public class FacebookRewardedDisplayer implements AdsDisplayer {

    FacebookIntegration integration;
    private AdsSlot slot;

    private AdsBidder bidder;
    String placement;

    /**
     * Creation time in milliseconds, taken in the constructor and used to age the cached ad.
     */
    private long loadTime;

    boolean requested;
    boolean rewarded;
    boolean completed;

    RewardedVideoAd rewardedVideoAd;

    RewardedVideoAdListener adListener;

    AdsLoadCallback loadCallback;
    AdsDisplayListener listener;

    GIAds giAds;

    public FacebookRewardedDisplayer(FacebookIntegration inIntegration,AdsSlot inSlot,AdsBidder inBidder,String inPlacement){
        integration = inIntegration;
        slot = inSlot;
        bidder = inBidder;
        placement = inPlacement;
        requested = false;
        completed = false;
        // Age counts from construction, not from when loading finished.
        loadTime = Calendar.getInstance().getTimeInMillis();
        // If setup throws, rewardedVideoAd and adListener stay null: IsVideoPrepared then reports
        // false, and the show() call in ShowVideo fails inside its catch.
        try{
            AdSettings.addTestDevice(AdsSettings.TEST_DEVICE_ID);
            rewardedVideoAd = new RewardedVideoAd(inIntegration.getActivity(), inIntegration.getAdUnitId());
            adListener = new FacebookRewardedListener(this,this);
        }
        catch (Exception ex){
            GILogger.e("Failed to init fbdisplayer: "+ex.getMessage());
        }
    }

    @Override
    public String GetAdID() {
        return "";
    }

    @Override
    public AdsBidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetFID() {
        return "";
    }

    @Override
    public String GetPlacement() {
        // Returns the integration's placement id, not the placement string passed to the
        // constructor.
        return integration.getPlacementId();
    }

    @Override
    public AdsSlot GetSlot() {
        return slot;
    }

    @Override
    public boolean IsOutofTime() {
        // Age is counted in whole seconds, truncated. If MAX_FB_CACHE_TIME were 3600, an age of
        // 3,599,999 ms would give 3599 and still be fresh, while 3,600,000 ms would give 3600 and
        // be out of time.
        return (Calendar.getInstance().getTimeInMillis()-loadTime)/1000>=AdsSettings.MAX_FB_CACHE_TIME;
    }

    @Override
    public boolean IsVideoPrepared(){
        // Ready only when construction succeeded and the Facebook ad reports it has loaded.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void RequestVideo(Context context, AdsLoadCallback inCallback) {
        loadCallback = inCallback;
        // The load is posted to the integration activity's UI thread, so this method returns
        // before loading starts.
        integration.getActivity().runOnUiThread(new FacebookRewardedLoader(this));
    }

    @Override
    public void ShowVideo(GIAds inAds, Activity activity, AdsDisplayListener inListener) {
        listener = inListener;
        giAds = inAds;
        // rewarded is reset on every show, so a reward from an earlier show does not carry over to
        // this one.
        rewarded = false;
        try{
            rewardedVideoAd.show();
        }
        catch (Exception ex){
            GILogger.e("Failed to show ad from bid: "+ex.getMessage());
        }
    }

}
