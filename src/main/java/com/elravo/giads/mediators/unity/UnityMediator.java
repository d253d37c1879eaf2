package com.elravo.giads.mediators.unity;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.PlacementFloor;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;
import com.unity3d.ads.UnityAds;

import java.util.List;

/**
 * Unity Ads integration that holds the placement bids and shows the chosen one. Most lifecycle
 * hooks do nothing here.
 */
public class UnityMediator implements AdsSessionListener {
    private Activity activity;
    private String gameId;

    UnityDisplayer displayer;

    AdsFillState status;
    boolean clicked;

    List<PlacementFloor> placements;

    public UnityMediator(GIAds parent, Activity activity, String gameId, String placementId) {
        this.activity = activity;
        this.gameId = gameId;
        this.displayer = null;
        this.clicked = false;
        this.status = AdsFillState.INITING;

        // The given placementId is always appended to the floors from settings, and the whole
        // list is then sorted by the floors of the user's country.
        this.placements = PlacementFloor.loadFloors(parent.GetServices().GetSettings(), "UNITY");
        placements.add(new PlacementFloor(0, placementId));
        placements = PlacementFloor.sortFloors(placements, parent.GetUser().GetUserCountry());

        GILogger.d("Initing Unity Ads");

        // Test mode is on only when IS_TEST equals 1. status starts as INITING, and the result
        // of initialisation goes to UnityAdsListener.
        UnityAds.initialize(this.activity, this.gameId, new UnityAdsListener(this), AdsSettings.IS_TEST == 1);
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void OnInternetAvailable() {

    }

    @Override
    public void OnNewSession() {

    }

    @Override
    public void setAdsEnabled(boolean b) {

    }

    @Override
    public void SetUserID(String s) {

    }

    @Override
    public void SetUserCountry(String s) {
        // Re-sorts the current list with the floors of the given country.
        placements = PlacementFloor.sortFloors(placements, s);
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
    public String getUserID() {
        return "";
    }

    @Override
    public Bidder getRewardedNetwork(AdsSlot adsSlot) {
        return new UnityBidder(adsSlot.GetID());
    }

    public Activity getActivity() {
        return activity;
    }

    public void showPlacement(Activity activity, UnityDisplayer displayer, PlacementFloor bid) {
        this.displayer = displayer;
        this.activity = activity;

        // clicked is reset on every show.
        clicked = false;

        try {
            GILogger.d("Showing Unity ads: " + bid.placementId);
            UnityAds.show(activity, bid.placementId);
        } catch (Exception e) {
            // A null bid also ends up here, through bid.placementId. The displayer is told "No
            // placement" and then dropped, so later callbacks cannot reach it.
            this.displayer.notifyFailed("No placement");
            this.displayer = null;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void showInterstitial(String adsPlacementId, AdsSlotInterstitial slot, AdsInterstitialType type) {
    }

    public int getMaxFloor() {
        int result = 0;
        // Counts every placement, enabled or not, unlike getBestPlacement. Returns 0 for an empty
        // list or when no floor is above 0.
        for(PlacementFloor bid: placements) {
            if(bid.floor > result) {
                result = bid.floor;
            }
        }

        return result;
    }

    public PlacementFloor getBestPlacement() {
        PlacementFloor result = null;
        for(PlacementFloor bid: placements) {
            if(!bid.isEnabled()) continue;
            // Strict < keeps the earliest of several enabled placements with equal floor. Returns
            // null when none is enabled.
            if(result == null || result.floor < bid.floor) {
                result = bid;
            }
        }

        return result;
    }

    public AdsFillState getStatus() {
        return status;
    }

    public boolean hasReadyPlacement() {
        for(PlacementFloor bid: placements) {
            if(bid.isEnabled()) {
                return true;
            }
        }

        return false;
    }

    public boolean isOutOfTime() {
        return false;
    }

    public boolean isReady() {
        return hasReadyPlacement();
    }

}
