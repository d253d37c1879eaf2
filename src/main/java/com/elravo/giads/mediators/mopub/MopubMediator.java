package com.elravo.giads.mediators.mopub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.AdsIntegration;
import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.rewarded.AdsBidder;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.state.AdsLoadState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.RequestParameters;

import java.util.EnumSet;
import java.util.List;

/**
 * Mopub integration covering both the native and the interstitial paths. SDK setup is posted to
 * the UI thread from the constructor.
 */
public class MopubMediator implements AdsIntegration
{
    String unitId;
    MoPubNative nativeRequester;
    NativeAd nativeAd;
    GIAds ads;
    MoPubInterstitial interstitial;
    MopubRewardedDisplayer mediaListener;

    AdsLoadState loadState;
    boolean loaded;
    boolean cancelled;
    boolean clicked;
    boolean queued;
    boolean pendingLoad;

    String nativeKey;
    private String interstitialKey;
    Activity activity;

    AdsDisplayListener displayListener;
    AdsDisplayInterstitialListener displayInterstitialListener;
    private AdsDisplayInterstitialListener interstitialListener2;
    MopubInterstitialDisplayer interstitialOptions;
    private MopubNativeDisplayer videoListener;

    public MopubMediator(GIAds ads, Activity activity, String unitId, String nativeKey, String interstitialKey)
    {
        this.ads = ads;
        this.activity = activity;
        this.unitId = unitId;
        loadState = AdsLoadState.NONE;
        loaded = false;
        cancelled = false;
        clicked = false;
        queued = false;
        videoListener = null;
        pendingLoad = false;
        this.nativeKey = nativeKey;
        this.interstitialKey = interstitialKey;

        // MopubInitRunnable runs later on the UI thread, so this constructor can return before
        // that setup has run.
        activity.runOnUiThread(new MopubInitRunnable(this));
    }

    @Override
    public void setPaused(boolean paused)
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
        // Reload when nothing is loaded and no load is in flight, or when the last attempt ended
        // in NO_FILL. A load that is already LOADING is never restarted from here.
        if ((!loaded && loadState != AdsLoadState.LOADING) || loadState == AdsLoadState.NO_FILL)
        {
            startLoad();
        }
    }

    @Override
    public void OnNewSession()
    {
        // Same reload rule as OnInternetAvailable.
        if ((!loaded && loadState != AdsLoadState.LOADING) || loadState == AdsLoadState.NO_FILL)
        {
            startLoad();
        }
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public AdsBidder createBidder(AdsSlot slot)
    {
        // The rewarded bidder is keyed by the slot's ID.
        return new MopubRewardedBidder(slot.GetID());
    }

    public void showRewardedVideo(Activity activity, AdsDisplayListener displayListener, MopubRewardedDisplayer mediaListener)
    {
        // Listeners are stored before posting so MopubShowRunnable can read them. A second call
        // made before it runs replaces them.
        this.displayListener = displayListener;
        this.mediaListener = mediaListener;

        activity.runOnUiThread(new MopubShowRunnable(this));
    }

    @Override
    public void onResume()
    {
        // Same reload rule as OnInternetAvailable.
        if ((!loaded && loadState != AdsLoadState.LOADING) || loadState == AdsLoadState.NO_FILL)
        {
            startLoad();
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void addBidders(String placementId, AdsSlotInterstitial slot, AdsInterstitialType type)
    {
        // Bidders join only for the default interstitial placement and only with a non-empty key.
        // Type ANY admits both the native and the interstitial bidder.
        if ((type == AdsInterstitialType.NATIVE || type == AdsInterstitialType.ANY) &&
                placementId.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL) && nativeKey != null && !nativeKey.equals(""))
        {
            slot.AddBidder(new MopubNativeBidder());
        }

        if ((type == AdsInterstitialType.INTERSTITIAL || type == AdsInterstitialType.ANY) &&
                placementId.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL) && interstitialKey != null && !interstitialKey.equals(""))
        {
            slot.AddBidder(new MopubInterstitialBidder());
        }

        // An interstitial load starts only when none is pending or queued.
        if (!pendingLoad && !queued)
        {
            loadInterstitial();
        }
    }

    public void showInterstitial(GIAds ads, Activity activity, AdsDisplayInterstitialListener listener, MopubInterstitialDisplayer options)
    {
        this.ads = ads;
        this.displayInterstitialListener = listener;
        this.interstitialOptions = options;
        interstitial.show();
    }

    public void setBannerListeners(GIAds ads, Activity activity, AdsDisplayInterstitialListener interstitialListener, MopubNativeDisplayer videoListener, ViewGroup smartGroup, ViewGroup specificGroup, ViewGroup defaultGroup, List<View> defaultImages)
    {
        this.interstitialListener2 = interstitialListener;
        this.videoListener = videoListener;
    }

    public void setVideoListener(MopubNativeDisplayer videoListener)
    {
    }

    public void createInterstitial()
    {
        GILogger.d("Trying to create mopub interstitial");
        // Without a key, interstitial stays null and loadInterstitial does nothing.
        if (interstitialKey != null && !interstitialKey.isEmpty())
        {
            interstitial = new MoPubInterstitial(activity, interstitialKey);
            interstitial.setInterstitialAdListener(new MopubAdListener(this));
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

    public String getUnitId()
    {
        return unitId;
    }

    public String getInterstitialKey()
    {
        return interstitialKey;
    }

    public String getNativeKey()
    {
        return nativeKey;
    }

    // Always reports a load error, whatever the current state
    public AdsLoadState getLoadState()
    {
        return AdsLoadState.ERROR_LOAD;
    }

    public boolean isPendingLoad()
    {
        return pendingLoad;
    }

    public boolean isQueued()
    {
        return queued;
    }

    public boolean isClicked()
    {
        return clicked;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public void loadInterstitial()
    {
        // pendingLoad is set only when there is an interstitial to load.
        if (interstitial != null)
        {
            GILogger.d("mopub loading interstitial");
            activity.runOnUiThread(new MopubLoadRunnable(this));
            pendingLoad = true;
        }
    }

    public void startLoad()
    {
        // Marked LOADING before the async task starts, so the reload checks above skip while it
        // runs.
        loadState = AdsLoadState.LOADING;
        new GIAsync(new MopubAsyncTask(this));
    }

    public void requestNativeAd()
    {
        // Nothing is requested until nativeRequester has been assigned.
        if (nativeRequester != null)
        {
            GILogger.d("mopub requesting native");
            EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                    RequestParameters.NativeAdAsset.TITLE,
                    RequestParameters.NativeAdAsset.TEXT,
                    RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                    RequestParameters.NativeAdAsset.MAIN_IMAGE,
                    RequestParameters.NativeAdAsset.ICON_IMAGE);
            RequestParameters mRequestParameters = new RequestParameters.Builder()
                    .desiredAssets(desiredAssets)
                    .build();
            nativeRequester.makeRequest(mRequestParameters);
        }
    }

    public void requestVideo()
    {
        GILogger.d("mopub requesting video");
        // Marked LOADING before posting to the UI thread, as in startLoad.
        loadState = AdsLoadState.LOADING;
        activity.runOnUiThread(new MopubVideoRunnable(this));
    }
}
