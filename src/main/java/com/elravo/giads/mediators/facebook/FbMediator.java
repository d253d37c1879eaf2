/*
 * Sets up one ad-network integration and acts as the shared state for its rewarded, interstitial,
 * native and banner formats. The constructor stores the placements, starts the bidder-token task,
 * creates the interstitial and native ad objects and registers a banner bidder. Later,
 * showInterstitial(String, ...) adds interstitial and native bidders to the default slot. The
 * displayer, listener and task classes read and write this object's package-private fields
 * (pending callbacks, display listener, click flag, current ad objects), so one interstitial
 * request or show and one native request are tracked at a time.
 */
package com.elravo.giads.mediators.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.RequestCallback;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.facebook.banner.FacebookBannerBidder;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

import java.util.List;

public class FbMediator implements AdsSessionListener {

    private String appId;
    private String placementId;
    private String interstitialPlacement;
    String nativePlacement;
    private String bannerPlacement;

    /**
     * INITING from the constructor until the bidder-token task sets HAS_VIDEO or FAILED_TO_INIT.
     */
    AdsFillState state;

    Activity activity;
    /**
     * Empty string until the token task succeeds; it stays empty if the fetch fails.
     */
    String bidderToken;
    GIAds ads;

    /**
     * Created only when an interstitial placement is set, in loadInterstitialAd.
     */
    InterstitialAd interstitialAd;
    InterstitialAdListener interstitialListener;
    FbInterstitialDisplayer interstitialDisplayer;
    /**
     * Pending interstitial request; FbInterstitialListener completes or fails it once and then
     * clears it.
     */
    RequestCallback interstitialCallback;
    /**
     * Listener for the current show, shared by the interstitial and native paths; each path's
     * listener class clears it when it reports the end of the show.
     */
    AdsDisplayInterstitialListener interstitialDisplayListener;

    /**
     * Set on the UI thread by FbNativeAdLoader, and set to null after a close or a failed request
     * until the next loader runs.
     */
    NativeAd nativeAd;
    NativeAdListener nativeAdListener;
    RequestCallback nativeCallback;
    FbNativeDisplayer nativeDisplayer;

    /**
     * Click flag shared by interstitial and native shows, reset at the start of each show.
     */
    boolean interstitialClicked;
    /**
     * Set once the loader first creates a native ad object; nothing here sets it back to false.
     */
    boolean nativeLoaded;

    public FbMediator(GIAds ads, Activity activity, String appId, String rewarded, String interstitial, String nativePlacement, String bannerPlacement) {
        this.activity = activity;
        this.appId = appId;
        this.placementId = rewarded;
        this.interstitialPlacement = interstitial;
        this.bidderToken = "";
        this.ads = ads;
        this.interstitialClicked = false;
        this.nativeLoaded = false;
        this.bannerPlacement = bannerPlacement;
        AdSettings.addTestDevice(AdsSettings.TEST_DEVICE_ID);
        this.state = AdsFillState.INITING;
        // The token is fetched through GIAsync while the ad objects are created below; state tells
        // callers whether the fetch has finished and how.
        new GIAsync(new FbBidderTokenTask(this));
        // nativePlacement must be set before loadNativeAd runs, because that method returns early
        // when the placement is null or empty.
        this.nativePlacement = nativePlacement;
        loadInterstitialAd(activity);
        loadNativeAd(activity);
        initBanners();
    }

    public boolean isNativeLoaded() {
        return nativeLoaded;
    }

    public void initBanners() {
        // A null or empty placement means banners are not used, and no banner bidder is
        // registered.
        if (this.bannerPlacement == null || this.bannerPlacement.equals("")) {
            GILogger.d("Skipping FB banners");
            return;
        }
        ads.GetBannerManager().addBidder(new FacebookBannerBidder(ads.GetBannerManager(), this, this.bannerPlacement));
    }

    public Activity getActivity() {
        return activity;
    }

    public GIAds getAds() {
        return ads;
    }

    public String getAppId() {
        return appId;
    }

    public String getBidderToken() {
        return bidderToken;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getInterstitialPlacement() {
        return interstitialPlacement;
    }

    public String getNativePlacement() {
        return nativePlacement;
    }

    public String getRewardedPlacementId() {
        return placementId;
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd.isAdLoaded();
    }

    public boolean isNativeAdLoaded() {
        return nativeAd.isAdLoaded();
    }

    @Override
    public void setAdsEnabled(boolean enabeld) {
    }

    @Override
    public String getUserID() {
        // Joins the app id and the rewarded placement with a colon, e.g. app id "123" and
        // placement "abc" give "123:abc".
        return this.appId + ":" + this.placementId;
    }

    @Override
    public void SetUserID(String userId) {
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Bidder getRewardedNetwork(AdsSlot slot) {
        // Each call returns a new bidder for the slot's ID; the mediator keeps no reference to it.
        return new FacebookBidder(slot.GetID());
    }

    @Override
    public void OnNewSession() {
    }

    @Override
    public void OnInternetAvailable() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void SetUserCountry(String country) {

    }

    @Override
    public void SetDaysSinceInstall(int days) {

    }

    @Override
    public void SetUserOrganic(boolean organic) {

    }

    @Override
    public void SetUserIap(boolean iap) {

    }

    public void loadNativeAd(Activity activity) {
        if (nativePlacement == null || nativePlacement.equals("")) {
            return;
        }
        // nativeAd is set only when the posted loader runs on the UI thread, not by the time this
        // method returns.
        activity.runOnUiThread(new FbNativeAdLoader(this, activity));
    }

    public void loadInterstitialAd(Activity activity) {
        if (interstitialPlacement == null || interstitialPlacement.isEmpty()) {
            return;
        }
        // A new ad object and listener replace any earlier ones; loading starts only when
        // requestInterstitial posts FbInterstitialAdRequest.
        interstitialAd = new InterstitialAd(activity, interstitialPlacement);
        interstitialListener = new FbInterstitialListener(this);
    }

    @Override
    public void showInterstitial(String adSlot, AdsSlotInterstitial slot, AdsInterstitialType type) {
        // Bidders are added only for the default interstitial slot: the interstitial bidder needs
        // a placement and type ANY or INTERSTITIAL, the native bidder needs a placement and ANY or
        // NATIVE. For example, type ANY with both placements set adds two bidders.
        if (adSlot.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL)) {
            if (interstitialPlacement != null && !interstitialPlacement.equals("")) {
                if (type == AdsInterstitialType.ANY || type == AdsInterstitialType.INTERSTITIAL) {
                    slot.AddBidder(new FacebookInterstitialMediator());
                }
            }
        }
        if (adSlot.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL)) {
            if (nativePlacement != null && !nativePlacement.equals("")) {
                if (type == AdsInterstitialType.ANY || type == AdsInterstitialType.NATIVE) {
                    slot.AddBidder(new FacebookNativeMediator());
                }
            }
        }
    }

    public void showInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, FbInterstitialDisplayer displayer) {
        // When the ad is not loaded, the listener is told at once and none of the shared state is
        // changed.
        if (isInterstitialLoaded()) {
            this.ads = ads;
            this.interstitialDisplayListener = listener;
            // Clearing the request callback means a later error is reported only as a failed show,
            // not also as a failed request.
            this.interstitialCallback = null;
            this.interstitialDisplayer = displayer;
            this.interstitialClicked = false;
            GILogger.d("Showing interstitial");
            interstitialAd.show();
        } else {
            listener.OnInterstitialFailed("Not prepared");
        }
    }

    public void requestInterstitial(FbInterstitialDisplayer displayer, Context context, RequestCallback callback) {
        if (isInterstitialLoaded()) {
            // An ad that is already loaded completes the request at once, without storing the
            // displayer or the callback.
            callback.onRequestCompleted();
        } else {
            this.interstitialDisplayer = displayer;
            this.interstitialCallback = callback;
            activity.runOnUiThread(new FbInterstitialAdRequest(this));
        }
    }

    public void requestNative(FbNativeDisplayer displayer, Context context, RequestCallback callback) {
        // The stored callback is completed or failed later by FbNativeAdListener, which also
        // writes the loaded ad into this displayer.
        this.nativeDisplayer = displayer;
        this.nativeCallback = callback;
        activity.runOnUiThread(new FbNativeAdRequest(this));
    }

    public void showNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, FbNativeDisplayer displayer, ViewGroup mediaView, ViewGroup adChoiceView, ViewGroup secondaryMediaView, List<View> clickableViews) {
        this.ads = ads;
        this.interstitialClicked = false;

        // New MediaView and AdOptionsView instances are added to the caller's containers and
        // stored on the displayer so that closeNative can remove them.
        MediaView mainView = new MediaView(activity);
        mediaView.addView(mainView);

        MediaView secondaryView = new MediaView(activity);
        secondaryMediaView.addView(secondaryView);

        AdOptionsView iconView = new AdOptionsView(activity, displayer.nativeAd, null);
        adChoiceView.addView(iconView);

        displayer.secondaryMediaView = secondaryView;
        displayer.adOptionsView = iconView;
        displayer.mediaView = mainView;

        // The parent of the first clickable view is registered as the ad container
        displayer.nativeAd.registerViewForInteraction((View) clickableViews.get(0).getParent(), secondaryView, mainView, clickableViews);

        // FbNativeAdListener reports the impression through this listener; the registration above
        // needs clickableViews to hold at least one view whose parent is a View.
        this.interstitialDisplayListener = listener;
    }

    public void closeNative(FbNativeDisplayer displayer) {
        GILogger.d("Removing views");
        // Each view is removed from its current parent; a field that is still null, because the ad
        // was never shown, is skipped.
        if (displayer.mediaView != null) {
            ViewGroup parent = (ViewGroup) displayer.mediaView.getParent();
            parent.removeView(displayer.mediaView);
        }
        if (displayer.secondaryMediaView != null) {
            ViewGroup parent = (ViewGroup) displayer.secondaryMediaView.getParent();
            parent.removeView(displayer.secondaryMediaView);
        }
        if (displayer.adOptionsView != null) {
            ViewGroup parent = (ViewGroup) displayer.adOptionsView.getParent();
            parent.removeView(displayer.adOptionsView);
        }
        // After unregistering, the ad and listener are dropped and loadNativeAd creates a fresh ad
        // object for the next request.
        nativeAd.unregisterView();
        nativeAd = null;
        nativeAdListener = null;
        loadNativeAd(activity);
        GILogger.d("Removed adchoice views");
    }
}
