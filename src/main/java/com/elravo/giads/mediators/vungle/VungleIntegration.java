/*
 * Owns the Vungle SDK session for one app. It builds the placement list from settings, starts the
 * SDK, and loads and plays ads. VungleBidder, VungleDisplayer and VunglePlayCallback read and
 * write its package-private fields directly. Loading walks the placement list from its last entry
 * through index, with status tracking progress. Playback stores the listener and displayer so the
 * play callback can report the outcome.
 */
package com.elravo.giads.mediators.vungle;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.PlacementBid;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.state.AdsLoadState;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

import java.util.List;

public class VungleIntegration implements AdsIntegration {
    private Activity activity;
    private String appId;
    /**
     * The load state is shared with the callbacks; OnNewSession and refresh act only when it is
     * NO_FILL.
     */
    AdsLoadState status;
    private AdConfig adConfig;
    AdsDisplayListener listener;
    GIAds ads;
    boolean clicked;
    boolean rewarded;
    List<PlacementBid> entries;
    VungleDisplayer displayer;
    /**
     * Position in entries of the placement that loadVideo will load next.
     */
    int index;
    PlacementBid currentEntry;

    public VungleIntegration(GIAds ads, Activity act, String app_id, String placementId) {
        activity = act;
        appId = app_id;
        status = AdsLoadState.NONE;
        listener = null;
        this.ads = ads;
        clicked = false;
        rewarded = false;
        // The VUNGLE entries from settings come first. The placementId from the constructor is
        // appended with priority 0, and the whole list is then filtered by the user's country.
        entries = PlacementBid.fromSettings(ads.GetServices().GetSettings(), "VUNGLE");
        entries.add(new PlacementBid(0, placementId));
        entries = PlacementBid.filterByCountry(entries, ads.GetUser().GetUserCountry());
        initVungle();
    }

    @Override
    public AdsBidder createBidder(AdsSlot slot) {
        // The new bidder receives the slot's ID as its appId.
        return new VungleBidder(slot.GetID());
    }

    @Override
    public void requestInterstitial(String tag, AdsSlotInterstitial slot, AdsInterstitialType requestedType) {

    }

    @Override
    public void setEnabled(boolean enabled) {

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
        // Filters the current list, so placements dropped for an earlier country are not restored.
        entries = PlacementBid.filterByCountry(entries, country);
    }

    @Override
    public void OnActivityResult(int reqCode, int resCode, Intent data) {

    }

    @Override
    public void OnNewSession() {
        if (status == AdsLoadState.NO_FILL) {
            requestAd();
        }
    }

    @Override
    public void refresh() {

        if (status == AdsLoadState.NO_FILL) {
            requestAd();
        }
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public boolean isPrepared(PlacementBid entry) {
        // Without an entry, readiness falls back on the load status; with one, the SDK is asked
        // whether that placement can play.
        if (entry == null) {
            return status == AdsLoadState.HAS_VIDEO;
        }
        return Vungle.canPlayAd(entry.placementId);
    }

    public Activity getActivity() {
        return activity;
    }

    public PlacementBid getCurrentEntry() {
        return currentEntry;
    }

    public void play(PlacementBid entry, Activity activity, AdsDisplayListener adsDisplayListener, VungleDisplayer displayer) {

        if (isPrepared(entry)) {
            listener = adsDisplayListener;
            this.displayer = displayer;
            // The flags are reset so the new show starts with no click or reward left from the
            // previous one.
            clicked = false;
            rewarded = false;
            Vungle.playAd(entry.placementId, adConfig, new VunglePlayCallback(this));
        } else {
            adsDisplayListener.OnVideoFailed("Video is not prepared for displayer");
            ads.DisplayerFinished(displayer, false, false);
            ads.Failed(this, "VUNGLE");
        }
    }

    public void loadVideo() {
        // entries.get throws IndexOutOfBoundsException when index is outside the list, for example
        // -1 from requestVideo on an empty list.
        String id = entries.get(index).placementId;
        GILogger.d("Vungle: trying: " + id);
        Vungle.loadAd(id, new VungleLoadCallback(this));
    }

    public void requestAd() {
        // LOADING is set before the background task starts, so status already reflects the pending
        // request.
        status = AdsLoadState.LOADING;
        new GIAsync(new VungleLoadTask(this));
    }

    public AdsLoadState getStatus() {
        return status;
    }

    public int getMaxPriority() {
        int res = 0;
        for (PlacementBid e : entries) {
            // For example, priorities 0, 15 and 40 give 40; an empty list, or one with only
            // non-positive priorities, gives 0.
            if (e.priority > res) res = e.priority;
        }
        return res;
    }

    public void requestVideo() {
        GILogger.d("Vungle: requesting video");
        status = AdsLoadState.LOADING;
        // Loading starts at the last entry. currentEntry is cleared, so a displayer created now
        // gets null and falls back on status.
        index = entries.size() - 1;
        currentEntry = null;
        loadVideo();
    }

    public void initVungle() {
        GILogger.d("Vungle: Reiniting vungle");
        Vungle.init(appId, activity.getApplicationContext(), new VungleInitCallback(this) );
    }


}
