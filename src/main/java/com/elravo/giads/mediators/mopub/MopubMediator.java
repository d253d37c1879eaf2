/*
 * Connects the host ad manager to MoPub rewarded video, native and interstitial ads. Session,
 * connectivity and resume callbacks restart a rewarded load when no video is ready and none is
 * loading, or when the last load had no fill. loadAd and requestVideo mark the state LOADING
 * before handing work to helper runnables. Interstitial auctions get native and interstitial
 * bidders for the default placement, and they start an interstitial load when none is loading or
 * ready. Helper listeners, loaders and runnables get this instance and share its readiness flags
 * and fill state.
 */
package com.elravo.giads.mediators.mopub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;
import java.util.List;

public class MopubMediator implements AdsSessionListener
{
    String rewardedUnitId;
    MoPubNative nativeRequest;
    NativeAd nativeAd;
    GIAds ads;
    MoPubInterstitial interstitial;
    AdsDisplayer displayerCallback;

    /**
     * The rewarded fill state, NONE at first and LOADING from loadAd and requestVideo; the
     * lifecycle callbacks read it to decide whether to reload.
     */
    AdsFillState state;
    /**
     * The readiness and loading flags marked volatile make writes from one thread visible to
     * readers on another.
     */
    volatile boolean videoReady;
    boolean cancelled;
    boolean clicked;
    volatile boolean nativeReady;
    volatile boolean interstitialReady;
    volatile boolean interstitialLoading;

    String nativeUnitId;
    private String interstitialKey;
    Activity activity;

    AdsDisplayListener displayListener;
    AdsDisplayInterstitialListener interstitialCallback;
    AdsDisplayInterstitialListener nativeListener;
    AdsDisplayerInterstitial interstitialDisplayer;
    MopubNativeDisplayer videoListener;
    private View nativeView;

    /**
     * nativeRequest and interstitial start null, and nativeReady defaults to false, so
     * requestNative and loadInterstitial do nothing until those objects are assigned.
     */
    public MopubMediator(GIAds ads, Activity activity, String rewardedUnitId, String nativeUnitId, String interstitialKey)
    {
        this.ads = ads;
        this.activity = activity;
        this.rewardedUnitId = rewardedUnitId;
        state = AdsFillState.NONE;
        videoReady = false;
        cancelled = false;
        clicked = false;
        interstitialReady = false;
        videoListener = null;
        interstitialLoading = false;
        this.nativeUnitId = nativeUnitId;
        this.interstitialKey = interstitialKey;

        // MopubSdkInitializer runs later on the UI thread, so this constructor can return before
        // that setup has run.
        activity.runOnUiThread(new MopubSdkInitializer(this));
    }

    @Override
    public void setAdsEnabled(boolean enabled)
    {

    }

    @Override
    public void SetUserID(String userId)
    {

    }

    @Override
    public void SetUserCountry(String country)
    {

    }

    @Override
    public void SetUserIap(boolean iap)
    {

    }

    @Override
    public void SetUserOrganic(boolean organic)
    {

    }

    @Override
    public void SetDaysSinceInstall(int days)
    {

    }

    @Override
    public void OnInternetAvailable()
    {
        // Reload when no video is ready and no load is running, or always after a no-fill.
        // Example: videoReady true with NO_FILL reloads, but videoReady false with LOADING does
        // not.
        if ((!videoReady && state != AdsFillState.LOADING) || state == AdsFillState.NO_FILL)
        {
            loadAd();
        }
    }

    @Override
    public void OnNewSession()
    {
        // Same reload rule as OnInternetAvailable.
        if ((!videoReady && state != AdsFillState.LOADING) || state == AdsFillState.NO_FILL)
        {
            loadAd();
        }
    }

    @Override
    public String getUserID()
    {
        // This integration reports no user ID.
        return "";
    }

    @Override
    public Bidder getRewardedNetwork(AdsSlot slot)
    {
        // Each call makes a new bidder keyed by the slot's ID.
        return new MopubBidder(slot.GetID());
    }

    public void showRewarded(Activity activity, AdsDisplayListener displayListener, MopubDisplayer displayerCallback)
    {
        // Listeners are stored before posting so MopubRewardedShowRunnable can read them. A second call
        // made before it runs replaces them.
        this.displayListener = displayListener;
        this.displayerCallback = displayerCallback;

        activity.runOnUiThread(new MopubRewardedShowRunnable(this));
    }

    @Override
    public void onResume()
    {
        if ((!videoReady && state != AdsFillState.LOADING) || state == AdsFillState.NO_FILL)
        {
            loadAd();
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void showInterstitial(String placementId, AdsSlotInterstitial slot, AdsInterstitialType type)
    {
        // A native bidder joins only for NATIVE or ANY requests on the default interstitial
        // placement, and only with a non-empty native unit ID.
        if ((type == AdsInterstitialType.NATIVE || type == AdsInterstitialType.ANY) &&
                placementId.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL) && nativeUnitId != null && !nativeUnitId.equals(""))
        {
            slot.AddBidder(new MopubNativeBidder());
        }

        if ((type == AdsInterstitialType.INTERSTITIAL || type == AdsInterstitialType.ANY) &&
                placementId.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL) && interstitialKey != null && !interstitialKey.equals(""))
        {
            // Same rule for the full-screen interstitial, which needs a non-empty interstitial
            // key.
            slot.AddBidder(new MopubInterstitialBidder());
        }

        // The load starts whether or not a bidder was added above, and loadInterstitial still
        // needs a created interstitial.
        if (!interstitialLoading && !interstitialReady)
        {
            loadInterstitial();
        }
    }

    public void showInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, MopubInterstitialDisplayer options)
    {
        this.ads = ads;
        this.interstitialCallback = listener;
        this.interstitialDisplayer = options;
        // The listeners are stored before show so that the MopubInterstitialListener set in
        // createInterstitial can find them when MoPub reports events.
        interstitial.show();
    }

    public void setBannerListeners(GIAds ads, Activity activity, AdsDisplayInterstitialListener interstitialListener, MopubNativeDisplayer videoListener, ViewGroup smartGroup, ViewGroup specificGroup, ViewGroup defaultGroup, List<View> defaultImages)
    {
        this.ads = ads;
        this.nativeListener = interstitialListener;
        this.videoListener = videoListener;
        // The ad's own view goes into the body container; its impression reaches
        // MopubNativeEventListener.
        nativeView = videoListener.nativeAd.createAdView(activity, defaultGroup);
        // Render and prepare run before the view is attached, so content and tracking are in place
        // when it becomes visible.
        videoListener.nativeAd.renderAdView(nativeView);
        videoListener.nativeAd.prepare(nativeView);
        defaultGroup.addView(nativeView);
    }

    public void setVideoListener(MopubNativeDisplayer videoListener)
    {
        // Called on close: the shown view leaves its container and the next native ad is requested.
        if (nativeView != null)
        {
            // Clearing undoes what prepare set up on the view before it is detached.
            videoListener.nativeAd.clear(nativeView);
            ((ViewGroup) nativeView.getParent()).removeView(nativeView);
            // Resetting to null makes a repeat call skip the view cleanup and only request again.
            nativeView = null;
        }
        this.videoListener = null;
        nativeReady = false;
        requestNative();
    }

    public void createInterstitial()
    {
        GILogger.d("Trying to create mopub interstitial");
        // A null or empty key leaves interstitial null, which makes loadInterstitial a no-op.
        if (interstitialKey != null && !interstitialKey.isEmpty())
        {
            interstitial = new MoPubInterstitial(activity, interstitialKey);
            interstitial.setInterstitialAdListener(new MopubInterstitialListener(this));
        } else {
            GILogger.d("Mopub interstitial key failed");
        }
    }

    public Activity getActivity()
    {
        return activity;
    }

    public NativeAd getNativeAd()
    {
        return nativeAd;
    }

    public String getRewardedUnitId()
    {
        return rewardedUnitId;
    }

    public String getInterstitialKey()
    {
        return interstitialKey;
    }

    public String getNativeKey()
    {
        return nativeUnitId;
    }

    public AdsFillState getErrorState()
    {
        // Returns the current fill state, including LOADING, not only error states.
        return state;
    }

    public boolean isInterstitialLoading()
    {
        return interstitialLoading;
    }

    public boolean isInterstitialReady()
    {
        return interstitialReady;
    }

    public boolean isNativeReady()
    {
        return nativeReady;
    }

    public boolean isVideoReady()
    {
        return videoReady;
    }

    public void loadInterstitial()
    {
        // interstitialLoading is set only when there is an interstitial to load.
        if (interstitial != null)
        {
            GILogger.d("mopub loading interstitial");
            activity.runOnUiThread(new MopubInterstitialLoader(this));
            // runOnUiThread runs the loader at once when already on the UI thread, or else queues
            // it; either way the flag becomes true only after that call returns.
            interstitialLoading = true;
        }
    }

    public void loadAd()
    {
        state = AdsFillState.LOADING;
        // The runnable goes to GIAsync and no reference is kept, so a repeat call starts another
        // request.
        new GIAsync(new MopubVideoRequestRunnable(this));
    }

    public void requestNative()
    {
        // Nothing is requested until nativeRequest has been assigned.
        if (nativeRequest != null)
        {
            GILogger.d("mopub requesting native");
            // Asks for the title, body text, call-to-action text, main image and icon.
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE);
            RequestParameters mRequestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();
            // The response comes back through the MoPubNative instance, not through this method.
            nativeRequest.makeRequest(mRequestParameters);
        }
    }

    public void requestVideo()
    {
        GILogger.d("mopub requesting video");
        // Marked LOADING before posting to the UI thread, as in loadAd.
        state = AdsFillState.LOADING;
        activity.runOnUiThread(new MopubRewardedVideoLoader(this));
    }
}
