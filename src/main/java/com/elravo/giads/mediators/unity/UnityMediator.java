package com.elravo.giads.mediators.unity;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.PlacementBid;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.state.AdsLoadState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;
import com.unity3d.ads.UnityAds;

import java.util.List;

/**
 * Unity Ads integration that holds the placement bids and shows the chosen one. Most lifecycle
 * hooks do nothing here.
 */
public class UnityMediator implements AdsIntegration {
    private Activity activity;
    private String gameId;

    UnityDisplayer displayer;

    AdsLoadState loadState;
    boolean showing;

    List<PlacementBid> bids;

    public UnityMediator(GIAds parent, Activity activity, String gameId, String placementId) {
        this.activity = activity;
        this.gameId = gameId;
        this.displayer = null;
        this.showing = false;
        this.loadState = AdsLoadState.INITING;

        // The given placementId is always appended to the bids from settings, and the whole list
        // is then filtered by the user's country.
        this.bids = PlacementBid.fromSettings(parent.GetServices().GetSettings(), "UNITY");
        bids.add(new PlacementBid(0, placementId));
        bids = PlacementBid.filterByCountry(bids, parent.GetUser().GetUserCountry());

        GILogger.d("Initing Unity Ads");

        // Test mode is on only when IS_TEST equals 1. loadState starts as INITING, and the result
        // of initialisation goes to UnityInitListener.
        UnityAds.initialize(this.activity, this.gameId, new UnityInitListener(this), AdsSettings.IS_TEST == 1);
    }

    @Override
    public void OnActivityResult(int i, int i1, Intent intent) {

    }

    @Override
    public void OnInternetAvailable() {

    }

    @Override
    public void OnNewSession() {

    }

    @Override
    public void setPaused(boolean b) {

    }

    @Override
    public void SetUserID(String s) {

    }

    @Override
    public void SetUserCountry(String s) {
        // Filters the current list rather than the original one, so a bid dropped for an earlier
        // country does not come back.
        bids = PlacementBid.filterByCountry(bids, s);
    }

    @Override
    public void SetUserIap(boolean b) {

    }

    @Override
    public void SetUserOrganic(boolean b) {

    }

    @Override
    public void SetDaysSinceInstall(int i) {
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public AdsBidder createBidder(AdsSlot adsSlot) {
        return new UnityBidder(adsSlot.GetID());
    }

    public Activity getActivity() {
        return activity;
    }

    public void showVideo(Activity activity, UnityDisplayer displayer, PlacementBid bid) {
        this.displayer = displayer;
        this.activity = activity;

        // showing is reset on every show.
        showing = false;

        try {
            GILogger.d("Showing Unity ads: " + bid.placementId);
            UnityAds.show(activity, bid.placementId);
        } catch (Exception e) {
            // A null bid also ends up here, through bid.placementId. The displayer is told "No
            // placement" and then dropped, so later callbacks cannot reach it.
            this.displayer.onVideoFailed("No placement");
            this.displayer = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void addBidders(String adsPlacementId, AdsSlotInterstitial slot, AdsInterstitialType type) {
    }

    public int getMaxPriority() {
        int result = 0;
        // Counts every bid, active or not, unlike selectBestBid. Returns 0 for an empty list or
        // when no priority is above 0.
        for(PlacementBid bid: bids) {
            if(bid.priority > result) {
                result = bid.priority;
            }
        }

        return result;
    }

    public PlacementBid selectBestBid() {
        PlacementBid result = null;
        for(PlacementBid bid: bids) {
            if(!bid.isActive()) continue;
            // Strict < keeps the earliest of several active bids with equal priority. Returns null
            // when no bid is active.
            if(result == null || result.priority < bid.priority) {
                result = bid;
            }
        }

        return result;
    }

    public AdsLoadState getLoadState() {
        return loadState;
    }

    public boolean hasBid() {
        for(PlacementBid bid: bids) {
            if(bid.isActive()) {
                return true;
            }
        }

        return false;
    }

    public boolean isOutOfTime() {
        return false;
    }

    public boolean isVideoPrepared() {
        return hasBid();
    }

}
