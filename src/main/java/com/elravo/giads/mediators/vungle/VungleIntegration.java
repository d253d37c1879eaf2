/*
 * Owns the Vungle SDK session for one app. It builds the placement list from settings, starts the
 * SDK, and loads and plays ads. VungleBidder, VungleDisplayer and VunglePlayListener read and
 * write its package-private fields directly. Loading walks the placement list from its last entry
 * through placementIndex, with state tracking progress. Playback stores the listener and displayer so the
 * play callback can report the outcome.
 */
package com.elravo.giads.mediators.vungle;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.PlacementFloor;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

import java.util.List;

public class VungleIntegration implements AdsSessionListener {
    private Activity activity;
    private String appId;
    /**
     * The load state is shared with the callbacks; OnNewSession and onResume act only when it is
     * NO_FILL.
     */
    AdsFillState state;
    private AdConfig adConfig;
    AdsDisplayListener listener;
    GIAds ads;
    boolean clicked;
    boolean rewarded;
    List<PlacementFloor> placements;
    VungleDisplayer displayer;
    /**
     * Position in placements of the placement that loadNextPlacement will load next.
     */
    int placementIndex;
    PlacementFloor loadedPlacement;

    public VungleIntegration(GIAds ads, Activity act, String app_id, String placementId) {
        activity = act;
        appId = app_id;
        state = AdsFillState.NONE;
        listener = null;
        this.ads = ads;
        clicked = false;
        rewarded = false;
        // The VUNGLE floors from settings come first. The placementId from the constructor is
        // appended with floor 0, and the whole list is then sorted by the user's country floors.
        placements = PlacementFloor.loadFloors(ads.GetServices().GetSettings(), "VUNGLE");
        placements.add(new PlacementFloor(0, placementId));
        placements = PlacementFloor.sortFloors(placements, ads.GetUser().GetUserCountry());
        initVungle();
    }

    @Override
    public Bidder getRewardedNetwork(AdsSlot slot) {
        // The new bidder receives the slot's ID as its appId.
        return new VungleBidder(slot.GetID());
    }

    @Override
    public void showInterstitial(String tag, AdsSlotInterstitial slot, AdsInterstitialType requestedType) {

    }

    @Override
    public void setAdsEnabled(boolean enabled) {

    }

    @Override
    public void OnInternetAvailable() {

    }

    @Override
    public void SetUserID(String userId) {

    }

    @Override
    public void SetDaysSinceInstall(int days) {

    }

    @Override
    public void SetUserIap(boolean isIap) {

    }

    @Override
    public void SetUserOrganic(boolean isOrganic) {

    }

    @Override
    public void SetUserCountry(String country) {
        // Re-sorts the current list with the floors of the given country.
        placements = PlacementFloor.sortFloors(placements, country);
    }

    @Override
    public void OnActivityResult(int reqCode, int resCode, Intent data) {

    }

    @Override
    public void OnNewSession() {
        if (state == AdsFillState.NO_FILL) {
            reloadAsync();
        }
    }

    @Override
    public void onResume() {

        if (state == AdsFillState.NO_FILL) {
            reloadAsync();
        }
    }

    @Override
    public String getUserID() {
        return appId;
    }

    public boolean canPlay(PlacementFloor entry) {
        // Without an entry, readiness falls back on the load status; with one, the SDK is asked
        // whether that placement can play.
        if (entry == null) {
            return state == AdsFillState.HAS_VIDEO;
        }
        return Vungle.canPlayAd(entry.placementId);
    }

    public Activity getActivity() {
        return activity;
    }

    public PlacementFloor getLoadedPlacement() {
        return loadedPlacement;
    }

    public void showVideo(PlacementFloor entry, Activity activity, AdsDisplayListener adsDisplayListener, VungleDisplayer displayer) {

        if (entry == null) {
            entry = loadedPlacement;
        }
        if (entry != null && canPlay(entry)) {
            listener = adsDisplayListener;
            this.displayer = displayer;
            // The flags are reset so the new show starts with no click or reward left from the
            // previous one.
            clicked = false;
            rewarded = false;
            Vungle.playAd(entry.placementId, adConfig, new VunglePlayListener(this));
        } else {
            adsDisplayListener.OnVideoFailed("Video is not prepared for displayer");
            ads.DisplayerFinished(displayer, false, false);
            ads.Failed(this, "VUNGLE");
        }
    }

    public void loadNextPlacement() {
        // placements.get throws IndexOutOfBoundsException when placementIndex is outside the
        // list, for example -1 on an empty list.
        String id = placements.get(placementIndex).placementId;
        GILogger.d("Vungle: trying: " + id);
        Vungle.loadAd(id, new VungleLoadListener(this));
    }

    public void reloadAsync() {
        // LOADING is set before the background task starts, so state already reflects the pending
        // request.
        state = AdsFillState.LOADING;
        new GIAsync(new VungleRequestTask(this));
    }

    public AdsFillState getState() {
        return state;
    }

    public int getMaxFloor() {
        int res = 0;
        for (PlacementFloor e : placements) {
            // For example, floors 0, 15 and 40 give 40; an empty list, or one with only
            // non-positive floors, gives 0.
            if (e.floor > res) res = e.floor;
        }
        return res;
    }

    public void requestVideo() {
        GILogger.d("Vungle: requesting video");
        state = AdsFillState.LOADING;
        // Loading starts at the last entry. loadedPlacement is cleared, so a displayer created now
        // gets null and falls back on state.
        placementIndex = placements.size() - 1;
        loadedPlacement = null;
        if (placementIndex < 0) {
            state = AdsFillState.NO_FILL;
            return;
        }
        loadNextPlacement();
    }

    public void initVungle() {
        GILogger.d("Vungle: Reiniting vungle");
        Vungle.init(appId, activity.getApplicationContext(), new VungleInitListener(this) );
    }


}
