/*
 * Wraps the Facebook Audience Network SDK as one ad integration. The constructor starts SDK init
 * through GIAsync, builds the interstitial object, posts a native load to the UI thread and
 * registers a banner handler when a banner id is set. Auction slots get Facebook bidders by
 * interstitial type. Request and show calls store the current listener and callbacks in
 * package-visible fields. The listener and task objects created here receive this instance. Each
 * new request or show overwrites those fields, so one interstitial request and one native request
 * are tracked at a time.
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
import com.elravo.giads.AdsIntegration;
import com.elravo.giads.AdsLoadCallback;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.facebook.banner.FacebookBannerHandler;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.state.AdsLoadState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;

import java.util.List;

public class FacebookIntegration implements AdsIntegration {

    /**
     * Joined with placementId to form the key returned by getKey.
     */
    private String appId;

    private String placementId;
    private String interstitialPlacement;
    private String bannerId;
    String placement;

    // Callbacks of the current request; a new request overwrites them

    AdsDisplayInterstitialListener displayListener;
    AdsLoadCallback requestCallback;
    FacebookInterstitialDisplayer interstitialCallback;

    AdsLoadCallback nativeRequestCallback;
    FacebookNativeInterstitialDisplayer nativeHolder;

    GIAds ads;

    /**
     * Reset to false before each interstitial show; nothing in this class sets it to true.
     */
    boolean interstitialShown;

    Activity activity;

    String nativeAdUnit;

    InterstitialAd interstitialAd;
    InterstitialAdListener interstitialListener;

    NativeAd nativeAd;
    NativeAdListener nativeListener;
    boolean nativeReady;

    AdsLoadState state;

    public FacebookIntegration(GIAds ads, Activity activity, String appId, String placementId, String interstitialPlacement, String adUnit, String bannerId) {
        this.activity = activity;
        this.appId = appId;
        this.placementId = placementId;
        this.interstitialPlacement = interstitialPlacement;
        this.placement = "";
        this.ads = ads;
        this.interstitialShown = false;
        this.nativeReady = false;
        this.bannerId = bannerId;
        AdSettings.addTestDevice(AdsSettings.TEST_DEVICE_ID);
        state = AdsLoadState.INITING;
        new GIAsync(new FacebookInitTask(this));
        // Must be assigned before loadNativeAd below, which returns at once when nativeAdUnit is
        // null or empty.
        nativeAdUnit = adUnit;
        createInterstitial(activity);
        loadNativeAd(activity);
        registerBanners();
    }

    @Override
    public void SetDaysSinceInstall(int seconds) {

    }

    public void registerBanners() {
        // A null or empty banner id skips banners; otherwise one handler is added to the shared
        // banner manager with this integration and the id.
        if(bannerId != null && !bannerId.equals("")) {
            this.ads.GetBannerManager().addHandler(new FacebookBannerHandler(this.ads.GetBannerManager(), this, this.bannerId));
        } else {
            GILogger.d("Skipping FB banners");
        }
    }

    @Override
    public AdsBidder createBidder(AdsSlot slot) {
        return new FacebookBidder(slot.GetID());
    }

    @Override
    public void addInterstitialBidders(String mode, AdsSlotInterstitial slot, AdsInterstitialType type) {
        // Both checks need the default interstitial mode. The plain bidder needs a non-empty
        // interstitial placement and type ANY or INTERSTITIAL; the native bidder needs a non-empty
        // native unit and type ANY or NATIVE. For example, type ANY with both ids set adds two
        // bidders, while type NATIVE adds only the native one.
        if(mode.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL) && (interstitialPlacement != null && !interstitialPlacement.equals("") && (type == AdsInterstitialType.ANY || type == AdsInterstitialType.INTERSTITIAL))) {
            slot.AddBidder(new FacebookInterstitialBidder());
        }
        if(mode.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL) && (nativeAdUnit != null && !nativeAdUnit.equals("") && (type == AdsInterstitialType.ANY || type == AdsInterstitialType.NATIVE))) {
            slot.AddBidder(new FacebookNativeInterstitialBidder());
        }
    }

    @Override
    public void SetUserID(String id) {

    }

    @Override
    public void SetUserIap(boolean iap) {

    }

    @Override
    public void SetUserCountry(String country) {

    }

    @Override
    public void SetUserOrganic(boolean orgainc) {

    }

    @Override
    public void OnInternetAvailable() {

    }

    @Override
    public void OnNewSession() {

    }

    @Override
    public String getKey() {
        // For appId "a" and placementId "p" this gives "a:p"; a null field appears as the text
        // null.
        return appId + ":" + placementId;
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    public void createInterstitial(Activity activity) {
        // With no interstitial placement, both interstitialAd and interstitialListener stay null.
        if(interstitialPlacement == null || interstitialPlacement.isEmpty()) return;

        interstitialAd = new InterstitialAd(activity, this.interstitialPlacement);
        interstitialListener = new FacebookInterstitialListener(this);
    }

    public void loadNativeAd(Activity activity) {
        if(nativeAdUnit == null || nativeAdUnit.equals("")) return;
        // The load is posted to the UI thread of the given activity; a missing native unit makes
        // this a no-op.
        activity.runOnUiThread(new FacebookLoadNativeTask(this, activity));
    }

    public void showInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, FacebookInterstitialDisplayer callback) {
        // When the ad is loaded, the per-request fields are replaced and requestCallback is
        // cleared, so a show carries no load callback. Otherwise the listener fails at once with
        // "Not prepared" and the stored fields are left unchanged.
        if(this.isInterstitialLoaded()) {
            this.ads = ads;
            this.displayListener = listener;
            this.requestCallback = null;
            this.interstitialCallback = callback;
            interstitialShown = false;
            GILogger.d("Showing interstitial");
            interstitialAd.show();
        } else {
            listener.OnInterstitialFailed("Not prepared");
        }
    }

    public void removeNativeViews(FacebookNativeInterstitialDisplayer holder) {
        GILogger.d("Removing views");
        // Each view is detached from its current parent, which must be a ViewGroup; views the
        // holder never received are skipped.
        if(holder.mediaView != null) {
            ((ViewGroup) holder.mediaView.getParent()).removeView(holder.mediaView);
        }
        if(holder.iconView != null) {
            ((ViewGroup) holder.iconView.getParent()).removeView(holder.iconView);
        }
        if(holder.adOptionsView != null) {
            ((ViewGroup) holder.adOptionsView.getParent()).removeView(holder.adOptionsView);
        }
        // After unregistering, the native ad and its listener are dropped and a fresh load starts
        // with the stored activity. isNativeLoaded then needs that load to set nativeAd again.
        nativeAd.unregisterView();
        nativeAd = null;
        nativeListener = null;
        loadNativeAd(activity);
        GILogger.d("Removed adchoice views");
    }

    public void showNative(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, FacebookNativeInterstitialDisplayer callback, ViewGroup holder1, ViewGroup holder2, ViewGroup holder3, List<View> clickViews) {
        this.ads = ads;
        // Media goes into holder1, the ad options view into holder2 and the icon into holder3. All
        // three are kept on the callback so removeNativeViews can detach them later.
        MediaView mediaView = new MediaView(activity);
        holder1.addView(mediaView);

        MediaView iconView = new MediaView(activity);
        holder3.addView(iconView);

        AdOptionsView adOptionsView = new AdOptionsView(activity, callback.nativeAd, null);
        holder2.addView(adOptionsView);


        callback.iconView = iconView;
        callback.adOptionsView = adOptionsView;
        callback.mediaView = mediaView;
        // The parent of the first click view is registered as the ad's view, so clickViews must
        // hold at least one view that has a parent.
        callback.nativeAd.registerViewForInteraction((View) clickViews.get(0).getParent(), iconView, mediaView, clickViews);
        this.displayListener = listener;
    }

    public String getAdUnitId() {
        return placementId;
    }

    public String getInterstitialPlacement() {
        return interstitialPlacement;
    }

    public String getPlacement() {
        return placement;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getNativeAdUnit() {
        return nativeAdUnit;
    }

    public boolean isNativeLoaded() {
        return nativeAd.isAdLoaded();
    }

    public boolean isInterstitialLoaded() {
        // Needs interstitialAd built by createInterstitial, that is, a non-empty interstitial
        // placement.
        return interstitialAd.isAdLoaded();
    }

    public boolean isNativeReady() {
        return this.nativeReady;
    }

    public GIAds getAds() {
        return ads;
    }

    public void requestInterstitial(FacebookInterstitialDisplayer callback, Context context, AdsLoadCallback requestCallback) {
        // An already loaded ad succeeds at once and leaves the stored callbacks untouched;
        // otherwise they are replaced and the load is posted to the UI thread.
        if (this.isInterstitialLoaded()) {
            requestCallback.OnRequestSuccess();
        } else {
            this.interstitialCallback = callback;
            this.requestCallback = requestCallback;
            activity.runOnUiThread(new FacebookRequestInterstitialTask(this));
        }
    }

    public void requestNative(FacebookNativeInterstitialDisplayer callback, Context context, AdsLoadCallback requestCallback) {
        // Unlike requestInterstitial there is no loaded check; each call replaces the native
        // callbacks and posts a new request task.
        this.nativeHolder = callback;
        this.nativeRequestCallback = requestCallback;
        activity.runOnUiThread(new FacebookRequestNativeTask(this));
    }
}
