/*
 * Connects AdMob to GIAds as an AdsSessionListener for rewarded video, native ads shown as
 * interstitials, pooled interstitials and banners. The constructor builds the interstitial pools,
 * a default one plus any listed in the "admob_pool" setting, and posts initializeAdmob to the UI
 * thread. That method may start third-party mediations, initializes MobileAds, creates the
 * rewarded callbacks, and starts rewarded, native and banner loading. Session, network and resume
 * events request rewarded again when no ad object exists, the last fill failed, or nothing is
 * ready or loading. The larger of the "admob_only" and "admob_only2" settings picks the mode: 1
 * starts mediations, and 2 with GIAdmob present skips the rewarded path here.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.elravo.giads.AdsSessionListener;
import com.elravo.giads.GIAds;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.ActivityLifecycleListener;
import com.elravo.giads.mediators.admob.banner.AdmobBannerMediator;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.AdChoicesView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobMediation implements AdsSessionListener {
    private RewardedAd rewardedAd;
    private final String rewardedUnitId;
    private final String nativeUnitId;
    private final String bannerUnitId;

    /**
     * Fill state of the rewarded ad. It starts at NONE and is set to LOADING whenever a rewarded
     * request is made here.
     */
    AdsFillState state;

    /**
     * Volatile so that a value written on one thread is seen by reads on another, such as the UI
     * thread and the thread that runs retryRewardedLoad.
     */
    volatile boolean rewardedReady;
    volatile boolean nativeReady;
    NativeAd nativeAd;
    /**
     * Listener for the rewarded show in progress. It is set by requestDisplay and cleared only on
     * the failure path of showRewardedAd.
     */
    AdsDisplayListener displayListener;
    /**
     * Displayer passed to ads.DisplayerFinished if the rewarded ad cannot be shown.
     */
    DisplayerListener pendingDisplayer;
    AdsDisplayInterstitialListener interstitialListener;
    AdsDisplayerInterstitial displayer;
    GIAds ads;
    boolean rewardedFetching;

    private Activity activity;
    private final String mediatorId;
    private RewardedAdLoadCallback rewardedLoadCallback;
    private RewardedAdCallback rewardedCallback;

    /**
     * The first entry is always the default pool. findPool returns the first name match, so a
     * config entry that repeats an earlier name is never found.
     */
    private final List<AdmobInterstitialPool> pools;
    @Override
    public Bidder getRewardedNetwork(AdsSlot slot) {
        // In admob-only mode no AdMob rewarded bidder is offered for the slot.
        if (isAdmobOnly()) {
            return null;
        }
        return new AdmobRewardedBidder(slot.GetID());
    }

    @Override
    public void showInterstitial(String placementName, AdsSlotInterstitial slot, AdsInterstitialType networkType) {
        // ANY adds both kinds of bidder. The native bidder needs only a non-empty native unit id
        // and does not check nativeReady.
        if (networkType == AdsInterstitialType.NATIVE || networkType == AdsInterstitialType.ANY) {
            if (nativeUnitId != null && !nativeUnitId.equals("")) {
                slot.AddBidder(new NativeBidder());
            }
        }
        if (networkType == AdsInterstitialType.INTERSTITIAL || networkType == AdsInterstitialType.ANY) {
            // An unknown placement name gives null and adds no interstitial bidder. A known pool
            // is added as a bidder even while its ad is still loading. A load is started only when
            // canLoad allows it.
            AdmobInterstitialPool pool = findPool(placementName);
            if (pool != null && pool.hasUnitId()) {
                if (pool.canLoad()) {
                    pool.load(activity);
                }
                slot.AddBidder(new AdmobInterstitialBidder(pool));
            }
        }
    }

    public AdmobMediation(
            final GIAds ads_, final Activity activity_, String mediatorId_,
            final String rewardedId_,
            final String nativeId_,
            final String interstitialIdDefault_,
            final String bannerId_
    ) {
        activity = activity_;
        mediatorId = mediatorId_;
        state = AdsFillState.NONE;
        rewardedReady = false;
        nativeReady = false;
        ads = ads_;

        rewardedUnitId = rewardedId_;
        nativeUnitId = nativeId_;
        displayer = null;
        rewardedFetching = false;

        pools = new LinkedList<>();
        // Added before the configured pools, so findPool always finds the default pool for its
        // name first.
        pools.add(new AdmobInterstitialPool(AdsSettings.ADS_DEFAULT_INTERSTITIAL, ads_, interstitialIdDefault_));
        JSONObject poolsJSON = ads_.GetServices().GetSettings().GetSettingJSON("admob_pool");
        bannerUnitId = bannerId_;
        if (poolsJSON != null) {
            try {
                // Expected shape: {"ids":[{"pool":..., "id":...}, ...]}. An entry missing either
                // key throws, which ends the loop but keeps the pools already added.
                JSONArray ids = poolsJSON.getJSONArray("ids");
                for (int i=0;i<ids.length();i++) {
                    JSONObject data = ids.getJSONObject(i);
                    pools.add(new AdmobInterstitialPool(data.getString("pool"), ads_, data.getString("id")));
                    GILogger.d("AdmobIntegration: constructor: Loaded admob "+data.getString("pool")+" / "+data.getString("id"));
                }
            } catch (Exception e) {
                GILogger.w("AdmobIntegration: constructor: Failed to load admob pools: "+e.getMessage());
            }
        }

        // SDK setup is deferred to the UI thread, so the constructor returns before MobileAds is
        // initialized or any ad is requested.
        activity_.runOnUiThread(this::initializeAdmob);
    }


    /**
     * Falls back to a fixed text when no rewarded ad object exists yet or it has no response info.
     */
    final String getMediationAdapterName() {
        if (rewardedAd == null) {
            return "null (no rewarded)";
        }
        if (rewardedAd.getResponseInfo() == null) {
            return "null (no response)";
        }
        return this.rewardedAd.getResponseInfo().getMediationAdapterClassName();
    }

    private void loadNativeAd() {
        // A new loader is built on each call. Results come back through the three listener
        // objects, each given this mediation.
        AdLoader adLoader = new AdLoader.Builder(activity, nativeUnitId)
                .forAppInstallAd(new AppInstallAdLoadedListener(this))
                .forContentAd(new ContentAdLoadedListener(this))
                .withAdListener(new InterstitialListener(this))
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build()).build();
        AdRequest request = new AdRequest.Builder().build();
        // Only logs a warning on a test-device mismatch. The request is sent unchanged either way.
        checkTestDevice(request);
        adLoader.loadAd(request);
        GILogger.d("AdmobIntegration: RegetNative: Admob loading ad");
    }

    private void retryRewardedLoad() {
        try {
            // A short pause before reloading. An interrupt is logged and the load still goes
            // ahead.
            Thread.sleep(10);
        } catch (Exception e) {
            GILogger.w("AdmobIntegration: RegetVideo: exception: "+e.getMessage());
        }
        loadRewardedVideo();
    }

    private void loadRewardedAd() {
        AdRequest request = new AdRequest.Builder().build();
        checkTestDevice(request);
        // Relies on rewardedAd and rewardedLoadCallback, which are set by loadRewardedVideo and
        // createRewardedCallbacks. In admob-only mode this method is never posted.
        rewardedAd.loadAd(request, rewardedLoadCallback);
    }

    private void showRewardedAd() {
        // If the ad is not ready, the failure is reported to both the listener and GIAds. Both
        // pending fields are then cleared so that a stale listener is not used by a later show.
        if (isRewardedReady()) {
            rewardedAd.show(activity, rewardedCallback);
        } else {
            if (displayListener != null) {
                displayListener.OnVideoFailed("Video is not prepared for displayer");
            }
            ads.DisplayerFinished(pendingDisplayer, false, false);
            displayListener = null;
            pendingDisplayer = null;
        }
    }

    private static void logInitStatus(InitializationStatus initializationStatus) {
        GILogger.d("AdmobIntegration: onInitializationComplete: checking adapter status map...");
        // A null status logs only the header line. Each adapter's state and description are read
        // with null checks, so a partial status still logs.
        if (initializationStatus != null) {
            for (Map.Entry<String, AdapterStatus> entry : initializationStatus.getAdapterStatusMap().entrySet()) {
                AdapterStatus status = entry.getValue();
                StringBuilder b = new StringBuilder("AdmobIntegration: onInitializationComplete: ");
                b.append("adapter = ").append(entry.getKey()).append(", ");
                b.append("state = ").append((status != null && status.getInitializationState() != null) ? status.getInitializationState().name() : "null").append(", ");
                b.append("desc = ").append((status != null) ? status.getDescription() : "null");
                GILogger.d(b.toString());
            }
        }
    }

    private void initializeAdmob() {
        // Example: admob_only=1 and admob_only2=0 give max 1, so mediations start before
        // MobileAds.initialize. With admob_only2=2 the max is 2 and this step is skipped.
        if (Math.max(ads.GetServices().GetSettings().GetSettingInt("admob_only", 0), ads.GetServices().GetSettings().GetSettingInt("admob_only2", 0)) == 1) {
            initMediations(ads, activity);
        }
        MobileAds.initialize(activity, AdmobMediation::logInitStatus);

        // The test-device configuration is applied before any of the load requests below are
        // built.
        if (AdsSettings.TEST_DEVICE_ID_ADMOB != null && !AdsSettings.TEST_DEVICE_ID_ADMOB.isEmpty()) {
            List<String> testDevices = Collections.singletonList(AdsSettings.TEST_DEVICE_ID_ADMOB);
            RequestConfiguration requestConfiguration
                    = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }

        // The callbacks must exist before loadRewardedVideo posts loadRewardedAd, which passes
        // rewardedLoadCallback to the SDK.
        createRewardedCallbacks();
        loadRewardedVideo();
        loadNative();

        createBanners();
    }

    @Override
    public void OnInternetAvailable() {
        // Requests again when the last fill failed, no ad object exists, or nothing is ready and
        // no load is in flight. Example: state LOADING with rewardedReady false skips the call,
        // which avoids a duplicate request.
        if (state == AdsFillState.NO_FILL || rewardedAd == null || (!rewardedReady && state != AdsFillState.LOADING)) {
            requestRewarded();
        }
    }

    @Override
    public void OnNewSession() {
        // Same re-request rule as OnInternetAvailable, applied at the start of each session.
        if (state == AdsFillState.NO_FILL || rewardedAd == null || (!rewardedReady && state != AdsFillState.LOADING)) {
            requestRewarded();
        }
    }

    @Override
    public void setAdsEnabled(boolean isEnabled) {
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
    public void SetDaysSinceInstall(int days) {
    }

    @Override
    public void SetUserOrganic(boolean isOrganic) {
    }

    @Override
    public void onResume() {
        // Same re-request rule as OnInternetAvailable, applied when the activity resumes.
        if (state == AdsFillState.NO_FILL || rewardedAd == null || (!rewardedReady && state != AdsFillState.LOADING)) {
            requestRewarded();
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }
    public AdsFillState getState() { return state; }

    public boolean isMediationSupported() {
        try {
            // Presence check only: the GIAdmob class is looked up by name and never instantiated
            // here.
            Class.forName("com.elravo.giadmob.GIAdmob");
            return true;
        } catch (Exception e) {
            GILogger.d("AdmobIntegration: IsMediationSupported: Can't find ADMOB mediation, skipping");
        }
        return false;
    }

    public boolean isNativeReady() {
        return nativeReady;
    }

    public boolean isAdmobOnly() {
        // Example: a max setting of 2 with no GIAdmob class gives false, so the rewarded path
        // stays active.
        return Math.max(ads.GetServices().GetSettings().GetSettingInt("admob_only", 0), ads.GetServices().GetSettings().GetSettingInt("admob_only2", 0)) == 2 && isMediationSupported();
    }

    public boolean isRewardedReady() {
        return (rewardedAd != null && rewardedReady);
    }

    public void loadNative() {
        GILogger.d("AdmobIntegration: RegetNative: Admob trying to load native");
        // With no native unit id nothing is requested and nativeReady keeps its current value.
        if (nativeUnitId == null || nativeUnitId.equals("")) {
            GILogger.d("AdmobIntegration: RegetNative: Admob native key fail");
            return;
        }
        activity.runOnUiThread(this::loadNativeAd);
    }

    public void requestRewarded() {
        if (!isAdmobOnly()) {
            GILogger.d("AdmobIntegration: RegetVideo: admob requesting video");
            // State is marked LOADING right away, before the delayed load runs, so the re-request
            // checks treat a load as in flight.
            state = AdsFillState.LOADING;
        }
        // The reload goes through GIAsync, which runs retryRewardedLoad (pause, then
        // loadRewardedVideo).
        new GIAsync(this::retryRewardedLoad);
    }

    public void loadRewardedVideo() {
        if (!isAdmobOnly()) {
            GILogger.d("AdmobIntegration: RequestVideo: admob requesting video");
            // A new RewardedAd replaces any earlier instance on each call, and the actual request
            // is posted to the UI thread.
            rewardedAd = new RewardedAd(activity, rewardedUnitId);
            state = AdsFillState.LOADING;
            activity.runOnUiThread(this::loadRewardedAd);
        }
    }

    public void createRewardedCallbacks() {
        // In admob-only mode both callbacks stay null, matching loadRewardedVideo, which then
        // never uses them.
        if (isAdmobOnly()) {
            GILogger.d("AdmobIntegration: CreateRewarded: Not creating rewarded");
            return;
        }
        rewardedLoadCallback = new RewardedLoadCallback(this);
        rewardedCallback = new RewardedCallback(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public String getRewardedUnitId() {
        return rewardedUnitId;
    }

    //region Miscellaneous

    public void showNativeInstallAd(Activity a, AdmobNativeInterstitial ad, ViewGroup wrapper, ViewGroup wrapperAdChoice, ViewGroup wrapperContent, List<View> callToActions) {
        // Every view created below is collected so that onNativeFinished can later detach them
        // all. Any earlier list is discarded.
        ad.views = new LinkedList<>();
        NativeAppInstallAd installAd = (NativeAppInstallAd) ad.nativeAd;
        NativeAppInstallAdView adView = new NativeAppInstallAdView(a);
        ad.views.add(adView);
        VideoController vc = installAd.getVideoController();
        // The icon is optional: with a null wrapper no icon view is created or registered.
        if (wrapper != null) {
            ImageView i = new ImageView(a);
            wrapper.addView(i);
            ad.views.add(i);
            adView.setIconView(i);
            if (installAd.getIcon() != null) {
                ((ImageView)adView.getIconView()).setImageDrawable((installAd.getIcon().getDrawable()));
            }
        }

        // A video ad gets a MediaView registered on the ad view. Otherwise the first image is
        // shown, which requires getImages() to hold at least one entry.
        if (vc.hasVideoContent()) {
            GILogger.d("AdmobIntegration: ShowNativeInstallAd: Ad has video content");
            MediaView mv = new MediaView(a);
            ad.views.add(mv);
            adView.setMediaView(mv);
        } else {
            GILogger.d("AdmobIntegration: ShowNativeInstallAd: Ad has no video content");
            ImageView i = new ImageView(a);
            ad.views.add(i);
            wrapperContent.addView(i);
            adView.setImageView(i);
            i.setImageDrawable((installAd.getImages().get(0).getDrawable()));
        }
        AdChoicesView choice = new AdChoicesView(a);
        ad.views.add(choice);
        wrapperAdChoice.addView(choice);
        adView.setAdChoicesView(choice);

        // The ad view goes into the content wrapper after the image view has been added there.
        wrapperContent.addView(adView);

        // Only the first call-to-action view is registered, so callToActions must not be empty.
        adView.setCallToActionView(callToActions.get(0));
        // setNativeAd comes last, after all asset views have been registered on the ad view.
        adView.setNativeAd(installAd);
    }

    public void createBanners() {
        if (bannerUnitId == null || bannerUnitId.equals("")) {
            GILogger.d("AdmobIntegration: CreateBanners: Skipping Admob banners");
            return;
        }
        // The banner mediator is registered as a bidder with GIAds' banner manager, and that
        // manager is also passed to it.
        ads.GetBannerManager().addBidder(new AdmobBannerMediator(ads.GetBannerManager(), this, bannerUnitId));
    }

    public void requestDisplay(Activity a, AdsDisplayListener l, DisplayerListener d) {
        // Stored before posting, so showRewardedAd on the UI thread reads this listener and
        // displayer.
        displayListener = l;
        pendingDisplayer = d;
        a.runOnUiThread(this::showRewardedAd);
    }

    public void initMediations(GIAds gia, Activity a) {
        GILogger.d("AdmobIntegration: InitMediations: ADMOB initing mediations");
        Class<?> intermediate;
        try {
            intermediate = Class.forName("com.elravo.giadmob.GIAdmob");
        } catch (Exception e) {
            GILogger.d("AdmobIntegration: InitMediations: Can't find ADMOB mediation, skipping");
            return;
        }
        // If GIAdmob cannot be created or registered, the method returns and neither Vungle nor
        // MoPub is started.
        try {
            Object instance = intermediate.getConstructor().newInstance();
            if (instance instanceof ActivityLifecycleListener) {
                gia.AddActivityLifecycleListener((ActivityLifecycleListener)instance);
            } else {
                GILogger.e("AdmobIntegrations: InitMediations: Can't settle GIAdmob as lifecycle listener - instance doesn't implement interface");
            }
        } catch (Exception e) {
            GILogger.e("AdmobIntegration: InitMediations: Cannot settle ADMOB's lifecycle listener mediation due to an exception: "+e.getMessage());
            return;
        }

        String mediationId = gia.GetServices().GetSettings().GetSettingString("admob_vungle", "");
        if (mediationId != null && !mediationId.isEmpty()) {
            try {
                GILogger.d("AdmobIntegration: InitMediations: ADMOB found inner class");
                // InitVungleMediation is invoked with a null target, so it must be a static method
                // taking one String.
                Method m = intermediate.getMethod("InitVungleMediation", String.class);
                m.invoke(null, mediationId);
                GILogger.d("AdmobIntegration: InitMediations: ADMOB inner class run");
            } catch (Exception e) {
                GILogger.d("AdmobIntegration: InitMediations: Can't create admob by reflection: " + e.getMessage());
            }
        }

        mediationId = gia.GetServices().GetSettings().GetSettingString("admob_mopub", "");
        if (mediationId != null && !mediationId.isEmpty()) {
            GILogger.d("AdmobIntegration: InitMediations: Initing MoPub mediation with: " + mediationId);
            // MoPub's log level follows the GIAds debug-logging flag. DEBUG when it is on, NONE
            // otherwise.
            MoPub.initializeSdk(a, new SdkConfiguration.Builder(mediationId).withLogLevel(
                    GISettings.mDebugLogging ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.NONE
            ).build(), null);
        }

        GILogger.d("AdmobIntegration: InitMediations: ADMOB inited mediations");
    }

    @Override
    public String getUserID() {
        return mediatorId;
    }

    public void showInterstitialFromPool(GIAds gia, Activity a, AdsDisplayInterstitialListener l, AdmobInterstitial d, AdmobInterstitialPool p) {
        GILogger.d("AdmobIntegration: ShowInterstitial: Showing admob interstitial from pool: "+p.getName());
        // Replaces this mediation's GIAds reference with the one passed in before showing.
        ads = gia;
        p.show(a, l, d);
    }

    public void showNativeContentAd(Activity a, AdmobNativeInterstitial ad, ViewGroup wrapper, ViewGroup wrapperAdChoice, ViewGroup wrapperContent, List<View> callToActions) {
        ad.views = new LinkedList<>();
        // Same layout steps as showNativeInstallAd, but the optional wrapper gets the content ad's
        // logo rather than an icon.
        NativeContentAd installAd = (NativeContentAd) ad.nativeAd;
        NativeContentAdView  adView = new NativeContentAdView (a);
        ad.views.add(adView);
        VideoController vc = installAd.getVideoController();
        if (wrapper != null) {
            ImageView i = new ImageView(a);
            wrapper.addView(i);
            ad.views.add(i);
            adView.setLogoView(i);
            if (installAd.getLogo() != null) {
                ((ImageView)adView.getLogoView()).setImageDrawable((installAd.getLogo().getDrawable()));
            }
        }

        // As with install ads, the no-video branch needs at least one image in getImages().
        if (vc.hasVideoContent()) {
            GILogger.d("AdmobIntegration: ShowNativeContentAd: Ad has video content");
            MediaView mv = new MediaView(a);
            ad.views.add(mv);
            adView.setMediaView(mv);
        } else {
            GILogger.d("AdmobIntegration: ShowNativeContentAd: Ad has no video content");
            ImageView i = new ImageView(a);
            ad.views.add(i);
            wrapperContent.addView(i);
            adView.setImageView(i);
            i.setImageDrawable((installAd.getImages().get(0).getDrawable()));
        }
        AdChoicesView choice = new AdChoicesView(a);
        ad.views.add(choice);
        wrapperAdChoice.addView(choice);
        adView.setAdChoicesView(choice);

        wrapperContent.addView(adView);

        adView.setCallToActionView(callToActions.get(0));
        adView.setNativeAd(installAd);
    }

    public void showNative(Activity a, AdsDisplayInterstitialListener l, AdmobNativeInterstitial ad, ViewGroup wrapper, ViewGroup wrapperAdChoice, ViewGroup wrapperContent, List<View> callToActions) {
        // Stored before rendering. onNativeFinished clears both fields.
        interstitialListener = l;
        displayer = ad;

        if (ad.nativeAd instanceof NativeAppInstallAd) {
            GILogger.d("AdmobIntegration: ShowNative: Showing native app install");
            showNativeInstallAd(a, ad, wrapper, wrapperAdChoice, wrapperContent, callToActions);
        }
        // The two type checks are independent. A native ad of neither type renders nothing, but
        // the listener and displayer above are still stored.
        if (ad.nativeAd instanceof NativeContentAd) {
            GILogger.d("AdmobIntegration: ShowNative: Showing native content");
            showNativeContentAd(a, ad, wrapper, wrapperAdChoice, wrapperContent, callToActions);
        }
    }

    public void onNativeFinished(AdmobNativeInterstitial ad) {
        GILogger.d("AdmobIntegration: OnNativeFinished: Removing views");
        // Each view is detached only when its parent is a ViewGroup. Views without such a parent
        // are simply dropped with the list.
        for (View v : ad.views) {
            ViewParent par = v.getParent();
            if (par instanceof  ViewGroup) {
                ((ViewGroup) par).removeView(v);
            }
        }
        ad.views = new LinkedList<>();

        // Starts loading the next native ad right after the old views are removed.
        loadNative();
        GILogger.d("AdmobIntegration: OnNativeFinished: Removed adchoice views");
        interstitialListener = null;
        displayer = null;
    }

    public AdmobInterstitialPool findPool(String pool) {
        for (AdmobInterstitialPool one : pools) {
            // Exact, case-sensitive name match. The first match wins and null means no pool has
            // that name.
            if (one.getName().equals(pool)) {
                return one;
            }
        }
        return null;
    }


    private void checkTestDevice(AdRequest adRequest) {
        try {
            boolean testId = (AdsSettings.TEST_DEVICE_ID_ADMOB != null) && (!AdsSettings.TEST_DEVICE_ID_ADMOB.isEmpty());
            boolean station = (activity != null) && adRequest.isTestDevice(activity.getApplicationContext());
            // Example: a test id is configured but the SDK does not treat this device as a test
            // device, so testId is true, station is false, and only a warning is logged.
            if (testId != station) {
                GILogger.w("AdmobIntegration: CheckAdRequestIfTest: ad request test status ("+ station +") doesn't match requested (test device settled: "+AdsSettings.TEST_DEVICE_ID_ADMOB+")");
            }
        } catch (Exception e) {
            GILogger.w("AdmobIntegration: CheckAdRequestIfTest: exception arised: "+e.getMessage());
        }
    }

    //endregion
}
