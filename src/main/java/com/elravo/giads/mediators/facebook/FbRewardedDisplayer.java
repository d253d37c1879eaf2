/*
 * Wraps one rewarded video ad created for a single bid. The constructor builds the ad object and
 * its listener. RequestVideo stores the request callback and posts FbRewardedAdRequest to the UI
 * thread to load the ad with the bid, and ShowVideo stores the display listener and GIAds before
 * showing. FbRewardedListener reads and writes the package-private flags here (clicked, completed,
 * impressionLogged) and the stored callbacks to report the outcome.
 */
package com.elravo.giads.mediators.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

public class FbRewardedDisplayer implements AdsDisplayer {

    RewardedVideoAd rewardedAd;

    RewardedVideoAdListener adListener;

    RequestCallback requestCallback;
    AdsDisplayListener displayListener;

    FbMediator mediator;
    private AdsSlot slot;
    private Bidder bidder;
    String bid;
    boolean clicked;
    boolean completed;
    boolean impressionLogged;
    private long createdAt;

    GIAds ads;

    public FbRewardedDisplayer(FbMediator mediator, AdsSlot slot, Bidder bidder, String bid) {
        this.mediator = mediator;
        this.slot = slot;
        this.bidder = bidder;
        this.bid = bid;
        this.clicked = false;
        this.completed = false;
        // Creation time, which IsOutofTime uses to age out this displayer.
        this.createdAt = Calendar.getInstance().getTimeInMillis();

        // If construction throws, the error is only logged, and rewardedAd and adListener stay
        // null.
        try {
            AdSettings.addTestDevice(AdsSettings.TEST_DEVICE_ID);
            rewardedAd = new RewardedVideoAd(mediator.getActivity(), mediator.getRewardedPlacementId());
            // The displayer passes itself as both the owner and the displayer.
            adListener = new FbRewardedListener(this, this);
        } catch (Exception e) {
            GILogger.e("Failed to init fbdisplayer: " + e.getMessage());
        }
    }


    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public Bidder GetBidder() {
        return bidder;
    }

    @Override
    public String GetAdID() {
        // No ad id is tracked here, so this and GetFID both return an empty string.
        return "";
    }

    @Override
    public String GetFID() {
        return "";
    }

    @Override
    public String GetPlacement() {
        return mediator.getPlacementId();
    }

    @Override
    public AdsSlot GetSlot() {
        return slot;
    }

    @Override
    public boolean IsOutofTime() {
        // Age of the cached ad in seconds
        long now = Calendar.getInstance().getTimeInMillis();
        // Whole seconds since creation; for example, 125,900 ms gives 125, which is out of time
        // when MAX_FB_CACHE_TIME is 125 or less.
        long diff = (now - createdAt) / 1000;
        return diff >= AdsSettings.MAX_FB_CACHE_TIME;
    }

    @Override
    public boolean IsVideoPrepared() {
        return rewardedAd.isAdLoaded();
    }

    @Override
    public void RequestVideo(Context context, RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
        mediator.getActivity().runOnUiThread(new FbRewardedAdRequest(this));
    }

    @Override
    public void ShowVideo(GIAds ads, Activity activity, AdsDisplayListener listener) {
        this.displayListener = listener;
        this.ads = ads;
        // Reset before showing, so an earlier show's impression does not turn this show's errors
        // into success.
        this.impressionLogged = false;
        try {
            // A show that throws is only logged, and the display listener is not told.
            rewardedAd.show();
        } catch (Exception e) {
            GILogger.e("Failed to show ad from bid: " + e.getMessage());
        }
    }
}
