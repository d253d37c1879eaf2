/*
 * Coordinates ad requests and display for an app. Ad-network integrations are created from name
 * strings in createIntegration and collected in integrations. Video, interstitial and banner
 * requests go to pendingRequests until services report inited and loading is enabled; then each
 * request builds a slot, gathers bidders from every integration and runs an auction whose handler
 * answers the caller's listener. One active video, interstitial and banner displayer are tracked
 * between their Show and finish or hide calls, and each start and finish is reported to Stats.
 * Init must run before nearly every other method, since the constructor only stores services and
 * Init creates the lists and helpers they use.
 */
package com.elravo.giads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.giads.banners.AdsBannerDisplayListener;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerEnum;
import com.elravo.giads.banners.AdsBannerProvider;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giads.cache.CacheManager;
import com.elravo.giads.callbacks.ServerCallback;
import com.elravo.giads.consent.ConsentManager;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsRequestInterstitialListener;
import com.elravo.giads.interstitial.AdsSlotInterstitial;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.interstitial.auctions.Auction;
import com.elravo.giads.mediators.ActivityLifecycleListener;
import com.elravo.giads.mediators.admob.AdmobRewardedBidder;
import com.elravo.giads.mediators.admob.AdmobMediation;
import com.elravo.giads.mediators.admob.NativeBidder;
import com.elravo.giads.mediators.facebook.FacebookBidder;
import com.elravo.giads.mediators.facebook.FacebookNativeMediator;
import com.elravo.giads.mediators.facebook.FbMediator;
import com.elravo.giads.mediators.gi.GIRewardedAd;
import com.elravo.giads.mediators.gi.InhouseAdsIntegration;
import com.elravo.giads.mediators.mopub.MopubBidder;
import com.elravo.giads.mediators.mopub.MopubMediator;
import com.elravo.giads.mediators.mopub.MopubNativeBidder;
import com.elravo.giads.mediators.unity.UnityBidder;
import com.elravo.giads.mediators.unity.UnityMediator;
import com.elravo.giads.mediators.vungle.VungleBidder;
import com.elravo.giads.mediators.vungle.VungleIntegration;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsRequestListener;
import com.elravo.giads.rewarded.AdsSlot;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.timers.AdsTimer;
import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.User;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.AdsOrientation;
import com.elravo.giservices.utils.GIDownloadQueue;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GIAds main service controller.
 *
 */
public class GIAds implements GIService {
    /**
     * Set by ShowVideo and ShowInsentive. Cleared only by DisplayerFinished when it receives this
     * same instance. While set, OnActivityResult forwards results to it.
     */
    private AdsDisplayer activeVideoDisplayer;
    /**
     * Set by ShowInterstitial and ShowNative, and cleared by DisplayerInterstitialFinished only
     * when it receives this same instance.
     */
    private AdsDisplayerInterstitial activeInterstitial;
    /**
     * Set by ShowBanner and cleared by HideBanner. The UI-thread runnable in showBannerInternal
     * reads it when the runnable runs, so its value then decides what is shown.
     */
    private AdsBannerDisplayer activeBanner;
    private GIServices services;
    /**
     * Passed to the banner provider's getContainer whenever a banner is shown. A change affects
     * only banners shown afterwards.
     */
    private AdsBannerEnum bannerGravityVertical = AdsBannerEnum.BOTTOM;
    /**
     * Filled by WithSlot. Init replaces it with a new empty list.
     */
    private List<AdsSlot> slots;
    /**
     * Every enabled ad network, in activation order. WithIntegration appends under a lock on this
     * list, and OnInternetAvailable iterates under the same lock.
     */
    private List<AdsSessionListener> integrations;
    /**
     * Integrations that PrepareVideo leaves out of rewarded auctions. Entries are matched by
     * identity and dropped all at once by ClearFailList, which OnNewSession calls.
     */
    private List<AdsSessionListener> failedIntegrations;
    /**
     * Requests made before services were inited or while loading was off. LoadingEnabled and
     * OnSettingsUpdated replay and clear it, and OnSettingsFailed fails and clears it. All access
     * to it is synchronized on the list itself.
     */
    private List<PendingRequest> pendingRequests;
    Context context;
    /**
     * Passed to every rewarded auction. It is set to 0 in Init and in OnNewSession.
     */
    int sessionCounter;
    private Activity activity;
    private String projectId;
    /**
     * True after Init. While false, Prepare calls queue their request instead of running an
     * auction.
     */
    private boolean loadingEnabled;
    /**
     * Empty after Init, then the bidder name of the last video or interstitial shown.
     * GetLastNetwork returns it.
     */
    private String lastBidder;
    /**
     * Empty after Init. ShowVideo, ShowInterstitial and ShowNative overwrite it, and the finish
     * callbacks report it to Stats.
     */
    private String activeGameSlot;
    /**
     * Null until SetWinner or SetWinnerForTest is called, and returned as is by GetWinnerForTest.
     */
    private Class winnerForTest;

    /**
     * Receives incoming events, the hook config from OnInsentive and the insentive listener.
     * createIntegration registers the "GI" integration with it as its mediator.
     */
    private HookManager insentiveDispatcher;

    /**
     * Holds the last prepared but unshown video or default-slot interstitial, and a failed state
     * for each. PrepareVideo and PrepareInterstitial check it before starting an auction.
     */
    CacheManager cacheManager;

    private AdsBannerProvider bannerManager;

    /**
     * Owns the preroll video. OnPrerollEnabled and PrerollEnded call refresh on it, and it serves
     * the cached path and the show call.
     */
    private Preroll prerollManager;

    /**
     * DisplayerFinished calls sendCallback on it when AdsSettings.USE_SERVER_CALLBACK is set. It
     * also learns of pause, resume and loading changes.
     */
    private ServerCallback serverCallback;
    /**
     * Set to an empty string in Init, and sent by DisplayerFinished with the server callback.
     */
    String serverCallbackSlot;
    /**
     * The network list passed to the last ShowVideo. DisplayerFinished sends it with the server
     * callback.
     */
    private List<String> serverCallbackNetworks;
    private AdsTimer timers;

    /**
     * Created in Init. Until then it is null, so the add in AddActivityLifecycleListener throws
     * and its catch only logs the error.
     */
    private List<ActivityLifecycleListener> lifecycleListeners;

    /**
     * Only stores services. The lists and helpers that other methods dereference stay null until
     * Init runs.
     */
    public GIAds(GIServices _services) {
        GILogger.d("Created GIAds");
        services = _services;
    }

    //***************************************************************

    /**
     * Setup allowed orientations for device, supported by app.
     * Other rotations will be locked
     * @param orientation Device orientation
     */
    public static void SetAllowedOrientations(AdsOrientation orientation) {
        // Static field, so the setting applies to the whole process and can be set before any
        // GIAds exists.
        AdsSettings.ALLOWED_ORIENTATION = orientation;
    }

    /**
     * Sets debug mode
     */
    public static void SetDebugMode(boolean debug, String testDeviceId) {
        // The debug flag is stored as an int: 1 when debug is true, 0 otherwise.
        AdsSettings.IS_TEST = debug ? 1 : 0;
        AdsSettings.TEST_DEVICE_ID = testDeviceId;
    }

    //***************************************************************

    /**
     * Method for adding new ActivityLifecycleListener<br> to be able to add hooks to listen to different events
     * @param listener Listener to add
     */
    public void AddActivityLifecycleListener(ActivityLifecycleListener listener) {
        // Exceptions are logged and swallowed. One is thrown by a null listener (through toString)
        // or by a call made before Init.
        try {
            GILogger.d("GIAds: AddActivityLifecycleListener: adding new listener: " + listener.toString());
            lifecycleListeners.add(listener);
            GILogger.d("GIAds: AddActivityLifecycleListener: now amount is: " + lifecycleListeners.size());
        } catch (Exception e) {
            GILogger.e("GIAds: AddActivityLifecycleListener: something gone wrong during adding: " + e.getMessage());
        }
    }

    /**
     * Clear fail list
     */
    public void ClearFailList() {
        // Replaces the list with a new empty one, so every integration again takes part in
        // rewarded auctions.
        failedIntegrations = new LinkedList<>();
    }

    /**
     * We got displayer finished
     * @param displayer Our displayer object
     * @param isFinished If video is finished
     * @param isSkipped If video is skipped
     */
    public void DisplayerFinished(AdsDisplayer displayer, boolean isFinished, boolean isSkipped) {
        // Identity check. A stale displayer only logs a warning. If both are null they match: the
        // null guard skips stats, but the callback still fires and the field stays null.
        if (activeVideoDisplayer == displayer) {
            // Dispatch stats event
            if (displayer != null && displayer.GetSlot() != null) {
                GetStats().OnVideoFinished(activeGameSlot, displayer.GetSlot().GetID(), displayer.GetBidder().getBidderName(), isFinished, isSkipped, displayer.GetAdID(), displayer.GetFID(), displayer.GetBidder().getBidderId(), services.GetLastNetwork());
            }
            // Invoke ping if needed
            if (AdsSettings.USE_SERVER_CALLBACK) {
                // Uses the network list saved by the last ShowVideo, and serverCallbackSlot, which
                // Init set to an empty string.
                serverCallback.sendCallback(serverCallbackSlot, serverCallbackNetworks);
            }
            activeVideoDisplayer = null;
        } else {
            GILogger.w("Finished non-active displayer: " + activeVideoDisplayer);
        }
    }

    /**
     * We got displayer interstitial finished
     * @param displayer Our displayer interstitial object
     * @param isFinished If displayer interstitial is finished
     * @param isSkipped If displayer interstitial is skipped
     */
    public void DisplayerInterstitialFinished(AdsDisplayerInterstitial displayer, boolean isFinished, boolean isSkipped) {
        // The stats call passes empty strings for the FID and bidder-ID arguments, because the
        // interstitial bidder supplies only a name here.
        if (activeInterstitial == displayer) {
            // Dispatch stats event
            GetStats().OnVideoFinished(activeGameSlot, displayer.GetSlot().GetID(), displayer.GetBidder().getName(), isFinished, isSkipped, displayer.GetAdID(), "", "", services.GetLastNetwork());
            activeInterstitial = null;
        } else {
            GILogger.w("Finished non-active displayer: " + activeInterstitial);
        }
    }

    /**
     * Only an error contained in AdsSettings.DISABLE_FAILED_INTEGRATION puts the integration on
     * the fail list. Any other error leaves it in rewarded auctions. The IsInFailList check keeps
     * an integration from being listed twice.
     */
    public void Failed(AdsSessionListener listener, String error) {
        if (!AdsSettings.DISABLE_FAILED_INTEGRATION.contains(error))
            return;
        if (!IsInFailList(listener))
            failedIntegrations.add(listener);
    }

    public String GetActiveGameSlot() {
        return activeGameSlot;
    }

    public AdsBannerEnum GetBannerGravityVertical() {
        return bannerGravityVertical;
    }

    public AdsBannerProvider GetBannerManager() {
        return bannerManager;
    }

    /**
     * Picks one of four configured sizes from orientation and screen height. For example, a
     * 2400x1080 window with density 2.75 is landscape; IsBigScreen gives 1080/2.75 ≈ 393 dp, which
     * is then compared with BIG_SCREEN_DP.
     */
    public String GetBannerSize() {
        if (IsLandscape()) {
            if (IsBigScreen()) {
                return AdsSettings.BANNER_SIZE_LANDSCAPE_BIG;
            } else {
                return AdsSettings.BANNER_SIZE_LANDSCAPE_SMALL;
            }
        } else {
            if (IsBigScreen()) {
                return AdsSettings.BANNER_SIZE_PORTRAIT_BIG;
            } else {
                return AdsSettings.BANNER_SIZE_PORTRAIT_SMALL;
            }
        }
    }

    /**
     * Returns 1 only when the displayer's view is VISIBLE. INVISIBLE, GONE and a null displayer
     * all give 0. A non-active displayer is still queried after the warning.
     */
    public int GetBannerVisibility(AdsBannerDisplayer displayer) {
        if (displayer == null) {
            GILogger.e("!!!! Trying to get banner's visibility while passed displayer is null");
            return 0;
        }

        if (displayer != activeBanner) {
            GILogger.w("!!!! Trying to get banner's visibility for non active banner");
        }

        return (displayer.GetVisibility() == View.VISIBLE) ? 1 : 0;
    }

    /**
     * @return Current consent manager
     */
    public ConsentManager GetConsentManager() {
        // Always reports an error through services and returns null, so callers get no manager
        // from here.
        services.AlertError("GIAds: GetConsentManager when it's not available yet", "ads_get_consent_manager");
        return null;
    }

    public Context GetContext() {
        return context;
    }

    public GIDownloadQueue GetDownloadQueue() {
        return services.GetDownloadQueue();
    }

    /**
     * Method for getting all loaded integrations
     * @return Current list of all integrations
     */
    public List<AdsSessionListener> GetIntegrations() {
        return integrations;
    }

    /**
     * push adds at the front, so the services network ends up first and lastBidder second. With
     * lastBidder "A" and services network "B" the result is ["B", "A"].
     */
    public List<String> GetLastNetwork() {
        LinkedList<String> result = new LinkedList<>();
        result.push(lastBidder);
        result.push(services.GetLastNetwork());
        return result;
    }

    /**
     * Method for getting path for prerolled video
     * @return File path to play
     */
    public String GetPrerollPath() {
        return prerollManager.getCachedPath();
    }

    public String GetProjectID() {
        return projectId;
    }

    public GIServices GetServices() {
        return services;
    }

       public Stats GetStats() {
        return services.GetStats();
    }

    public AdsTimer GetTimers() {
        return timers;
    }

    public User GetUser() {
        return services.GetUser();
    }

    /**
     * Get winner class for test mode
     * @return Winner class
     */
    public Class GetWinnerForTest() {
        return winnerForTest;
    }

    /**
     * Unlike SetBannerVisibility, this returns without acting for a null or non-active displayer.
     */
    public void HideBanner(AdsBannerDisplayer displayer) {
        if (displayer == null) {
            GILogger.e("!!!! Trying to hide banner while passed displayer is null");
            return;
        }

        // A non-active displayer is left untouched, so an older banner cannot be hidden through
        // this call.
        if (displayer != activeBanner) {
            GILogger.e("!!!! Trying to hide non active banner");
            return;
        }

        // activeBanner is cleared here, before the UI-thread runnable hides this displayer, so the
        // banner stops counting as active for the checks here and in SetBannerVisibility at once.
        activeBanner = null;
        // The method reference binds this displayer now, so the UI thread hides it even though
        // activeBanner is already null.
        activity.runOnUiThread(displayer::HideBanner);
    }

    @Override
    public void IncomingEvent(AdsEvent event) {
        // Every incoming ads event is handed to the hook manager, which holds the hooks loaded by
        // OnInsentive.
        insentiveDispatcher.onEvent(event);
    }

    /**
     * Init GIAds service
     * @param _activity Current activity
     */
    public void Init(Activity _activity, String _projectId) {
        // Sets up all state this object needs. context and activity are the same Activity, and the
        // lists are created before the helpers that receive this.
        GILogger.d("Initing GIAds");

        activeGameSlot = "";
        activity = _activity;
        context = activity;
        slots = new LinkedList<>();
        integrations = new LinkedList<>();
        failedIntegrations = new LinkedList<>();
        pendingRequests = new LinkedList<>();
        projectId = _projectId;
        cacheManager = new CacheManager(this);

        sessionCounter = 0;

        serverCallbackSlot = "";
        prerollManager = new Preroll(this, activity);
        insentiveDispatcher = new HookManager(this);
        timers = new AdsTimer(this);
        serverCallback = new ServerCallback(this);

        bannerManager = new AdsBannerProvider(this);

        // Loading starts enabled, so once services are inited, Prepare calls run at once instead
        // of queuing.
        loadingEnabled = true;

        lastBidder = "";

        lifecycleListeners = new LinkedList<>();
    }

    /**
     * Check, if device is a higher DP tablet
     * @return True, if it's a Tablet
     */
    public boolean IsBigScreen() {
        // Check size of device, if it's a tablet
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // This flag is for DP, not PX
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        // Are we a small device?
        if (dpHeight < AdsSettings.BIG_SCREEN_DP) {
            // Uses the current height in dp. For example, 1600 px at density 2.0 is 800 dp, which
            // is compared with AdsSettings.BIG_SCREEN_DP. In landscape, heightPixels is the short
            // side.
            return false;
        }

        return true;
    }

    /**
     * Check, if integration already exists in fail list
     * @param integration Integration to check
     * @return if it's there already, otherwise false
     */
    public boolean IsInFailList(AdsSessionListener integration) {
        // Compares references, not equals, so only the same integration instance counts as listed.
        for (AdsSessionListener listener : failedIntegrations) {
            if (listener == integration)
                return true;
        }

        return false;
    }

    /**
     * Checks, if users device is in the Landscape
     * @return if users' device is horisontal
     */
    public boolean IsLandscape() {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        defaultDisplay.getSize(screenSize);

        // Strictly greater, so a square window counts as portrait.
        return screenSize.x > screenSize.y;
    }

    /**
     * Method for checking if preroll alredy cached
     * @return if preroll already cached
     */
    public boolean IsPrerollAvailable() {
        // Delegates to the preroll manager, which owns the downloaded file.
        return prerollManager.isCached();
    }

    /**
     * We got a loading enabled call
     * @param enabled If loading enabled
     */
    @Override
    public void LoadingEnabled(boolean enabled) {
        // Inform server callback
        serverCallback.setLoadingEnabled(enabled);
        // Enabling/Disabling loading for all networks
        loadingEnabled = enabled;
        // Each integration gets the new flag before pending requests are replayed.
        for (AdsSessionListener integration : integrations)
            integration.setAdsEnabled(loadingEnabled);
        // Check from settings we have video ad to load
        if (loadingEnabled && services.IsInited()) {
            // Go through pending requests and invoke there
            synchronized (pendingRequests) {
                // The condition was just checked, so each replayed Prepare call should take its
                // direct path instead of queuing again into this list during the loop. Any of a
                // request's listeners that is set is served.
                for (PendingRequest request : pendingRequests) {
                    if (request.videoListener != null)
                        PrepareVideo(request.videoListener);
                    if (request.interstitialListener != null)
                        PrepareInterstitial(request.interstitialSlotId, request.interstitialListener, request.interstitialType);
                    if (request.bannerListener != null)
                        PrepareBanner(request.bannerSlotId, request.bannerListener);
                }
                // Replayed requests are removed here. When loading is disabled or services are not
                // inited, queued requests stay for a later call.
                pendingRequests.clear();
            }
        }
    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent intent) {
        // Check for displayers
        if (activeVideoDisplayer != null) {
            // Only the active video displayer gets the result; interstitial and banner displayers
            // are not notified.
            activeVideoDisplayer.OnActivityResult(requestCode, resultCode, intent);
        }
        // Check for preroll
        prerollManager.onActivityResult(requestCode, resultCode, intent);
        // Notify every integration
        for (AdsSessionListener integration : integrations)
            integration.OnActivityResult(requestCode, resultCode, intent);
    }

    /**
     * End impression with data
     * @param fid Famework display id
     * @param placement Placement #
     * @param reward Reward value
     */
    public void OnImpressionConfirm(String src, String fid, String placement, String currencyId, int reward) {
        // Passed straight to Stats with the source, FID, placement, currency ID and reward
        // unchanged.
        GetStats().OnImpressionConfirm(src, fid, placement, currencyId, reward);
    }

    @Override
    public void OnInsentive(JSONObject config) {
        // Replaces the hook configuration; OnSettingsUpdated calls this with the full settings
        // JSON.
        insentiveDispatcher.loadHooks(config);
    }

    /**
     * Add integration to end
     * @param name Name of integration
     */
    @Override
    public void OnIntegrationActive(String name, JSONObject param) {
        // Takes the larger of the two settings. 0 skips "ADMOB" only, 1 keeps only "ADMOB", and
        // any other value, such as 2, lets every name through.
        int isSpecialOnlyAdmobSettings = Math.max(services.GetSettings().GetSettingInt("admob_only", 0),services.GetSettings().GetSettingInt("admob_only2", 0));
        // Special override for ADMOB only games
        if (isSpecialOnlyAdmobSettings == 0 && name.equals("ADMOB")) {
            GILogger.d("Skipping ADMOB integration");
            return;
        }
        // Special override for not ADMOB only games
        if (isSpecialOnlyAdmobSettings == 1 && !name.equals("ADMOB")) {
            GILogger.d("Skipping " + name + " integration");
            return;
        }
        try {
            // Null for unknown names and for "ADC" and "HYPRMX", which only raise an alert. A
            // missing required JSON key throws JSONException, which the catch below logs.
            AdsSessionListener listener = createIntegration(name, param);
            if (listener == null) {
                GILogger.d("Can't activate integration: " + name);
                return;
            }

            GILogger.d("Activating integration: " + name);
            WithIntegration(listener);
        } catch (Exception e) {
            GILogger.d("Failed to activate: " + name + " as " +e.getMessage());
        }
    }

    @Override
    public void OnInternetAvailable() {
        // Every integration is told before the caches are cleared, under the integrations lock.
        synchronized (integrations) {
            for (AdsSessionListener unit : integrations)
                unit.OnInternetAvailable();
        }

        // We need to clear our caches
        GILogger.d("Clearing ads cache");
        // Both caches are cleared after a reconnect, so the next Prepare calls check the cache
        // again rather than reuse what was stored before.
        cacheManager.clearVideoCache();
        cacheManager.clearInterstitialCache();
    }

    public void OnItemUsed(String item) {
        GetStats().OnItemUsed(item);
    }

    public void OnLogGIResult(int isWin, int rp, int currentRank, int currentTrophies, int newRank, int newTrophies) {
        GetStats().OnLogGIResult(isWin, rp, currentRank, currentTrophies, newRank, newTrophies);
    }

    @Override
    public void OnNewSession() {
        // Resets the counter passed to rewarded auctions, then lets integrations reset, then
        // re-enables every failed integration.
        sessionCounter = 0;
        // Propagate to every integration
        for (AdsSessionListener integration : integrations)
            integration.OnNewSession();
        // Clear fail list
        ClearFailList();
    }

    @Override
    public void OnPause(Activity activity) {

        GILogger.d("GIAds: OnPause");

        // Inform server callback
        serverCallback.onPause();

        // One listener throwing ends the loop, so the listeners after it miss this pause. The
        // passed activity, not the field, is handed on.
        try {
            GILogger.d("GIAds: OnPause: loop through " + lifecycleListeners.size() + " lifecycle listeners");
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.OnPause(activity);
            }
        } catch (Exception e) {
            GILogger.e("GIAds: OnPause: something gone wrong during loop: " + e.getMessage());
        }
    }

    @Override
    public void OnPrerollEnabled(String url) {
        GILogger.d("Got video to preroll: " + url);
        // The URL is stored before refresh, which downloads the file unless that file is already
        // cached.
        prerollManager.setUrl(url);
        // Downloads it unless the same file is already cached
        prerollManager.refresh();
    }

    @Override
    public void OnResume(Activity activity) {

        GILogger.d("GIAds: OnResume");

        // Inform server callback
        serverCallback.onResume();

        // As in OnPause, an exception stops the loop for the remaining listeners.
        try {
            GILogger.d("GIAds: OnResume: loop through " + lifecycleListeners.size() + " lifecycle listeners");
            for (ActivityLifecycleListener listener : lifecycleListeners) {
                listener.OnResume(activity);
            }
        } catch (Exception e) {
            GILogger.e("GIAds: OnResume: something gone wrong during loop: " + e.getMessage());
        }
    }

    @Override
    public void OnSettingsFailed(String error) {
        // Invoke all of our requests with fail status
        synchronized (pendingRequests) {
            // Requests are copied and the list cleared before any listener runs. A listener that
            // calls Prepare again queues a new request into the cleared list without disturbing
            // this loop.
            List<PendingRequest> failedRequests = new LinkedList<>();
            try {
                for (PendingRequest request : pendingRequests)
                    failedRequests.add(request);
            } catch (Exception e) { }
            pendingRequests.clear();
            for (PendingRequest request : failedRequests) {
                if (request.videoListener != null)
                    request.videoListener.OnRequestFailed("Failed to load settings: " + error);
                if (request.interstitialListener != null)
                    request.interstitialListener.OnRequestFailed("Failed to load settings: " + error);
                if (request.bannerListener != null)
                    request.bannerListener.OnRequestFailed("Failed to load settings: " + error);
            }
        }
    }

    @Override
    public void OnSettingsUpdated() {
        // Send keys list for statistics
        String keysList = "";
        // Builds a comma-terminated list of integration user IDs. IDs "a" and "b" give "a,b,",
        // which is MD5-hashed before Stats receives it. No integrations give an empty string,
        // which is hashed as well.
        for (AdsSessionListener integration : integrations) {
            keysList += integration.getUserID() + ",";
        }
        GILogger.d("All keys pre-hash: " + keysList);
        // Hashing keys list
        keysList = GIUtils.GetMD5Hash(keysList);
        GetStats().OnInitAds(keysList);
        // Check from settings we have video ad to load
        if (loadingEnabled && services.IsInited()) {
            // Go through pending requests and invoke there
            synchronized (pendingRequests) {
                // Same replay as in LoadingEnabled, for requests that arrived before settings
                // loaded.
                for (PendingRequest request : pendingRequests) {
                    if (request.videoListener != null)
                        PrepareVideo(request.videoListener);
                    if (request.interstitialListener != null)
                        PrepareInterstitial(request.interstitialSlotId, request.interstitialListener, request.interstitialType);
                    if (request.bannerListener != null) {
                        PrepareBanner(request.bannerSlotId, request.bannerListener);
                    }
                }
                pendingRequests.clear();
            }
        }
        // Sending insentive hooks to corresponding setting
        OnInsentive(services.GetSettings().GetSettingJSON());

        // Updating timers
        timers.OnSettingsUpdated();
    }

    @Override
    public void OnUserUpdated() {

    }

    @Override
    public void OnEventSent(String eventType, AdsEvent event) {
    }

    @Override
    public void OnConversionFailed(String error) {
    }

    @Override
    public void OnConversionLoaded(Map<String, String> conversionData) {
    }

    @Override
    public void OnIncomingBonus(String bonus, String source) {
    }

    @Override
    public void SetAFID(String afid) {
    }

    /**
     * Prepare banner for user
     * @param listener Listener to use
     */
    public void PrepareBanner(String slotId, final AdsBannerRequestListener listener) {
        // If services already inited, coontinue, otherwise put in pending list
        if (services.IsInited() && loadingEnabled) {
            // Loading runs on the UI thread because it creates views. Otherwise the request is
            // queued and services are asked to init.
            activity.runOnUiThread(() -> loadBannerInternal(slotId, listener));
        } else {
            synchronized (pendingRequests) {
                PendingRequest request = new PendingRequest();
                request.projectId = projectId;
                request.bannerListener = listener;
                request.bannerSlotId = slotId;
                pendingRequests.add(request);
            }
            services.TryToInit();
        }
    }

    /**
     * Prepare interstitial for user
     * @param slotId ID of slot
     * @param listener Listener to use
     */
    public void PrepareInterstitial(String slotId, final AdsRequestInterstitialListener listener, final AdsInterstitialType type) {
        // If services already inited, coontinue, otherwise put in pending list
        if (services.IsInited() && loadingEnabled) {
            // Check if that's a default ID
            if (slotId.equals(AdsSettings.ADS_DEFAULT_INTERSTITIAL)) {
                // Get cached result
                if (cacheManager.isInterstitialFailed()) {
                    // Only the default interstitial slot reads the cache. A cached failure answers
                    // at once without starting a new auction.
                    listener.OnRequestFailed("Previous result failed, still cached");
                    return;
                }
                AdsDisplayerInterstitial displayer = cacheManager.getCachedInterstitial();
                if (displayer != null) {
                    GILogger.d("Previous diplayer was not shown and is still cached");
                    listener.OnRequestCompleted(displayer);
                    return;
                }
            }
            // Creating slot and adding all available bidders
            AdsSlotInterstitial slot = new AdsSlotInterstitial(this, projectId);
            GILogger.d("Preparing interstitial for " + slot + " type " + type);
            for (AdsSessionListener integration : integrations) {
                integration.showInterstitial(slotId, slot, type);
            }
            // An empty bidder list only raises an alert. The auction below still runs, and its
            // handler gets the outcome.
            if (slot.GetBidders().isEmpty()) {
                services.AlertError("GIAds: PrepareInterstitial tries to start auction without bidders for slotID: " + slot.GetID() + ", and type: " + type, "ads_check_interstitial_auction_bidders");
            }
            // Running auction
            new Auction(this, GetStats(), services.GetUser(), slot, new InterstitialAuctionHandler(this, listener, slot)).runAuction();
        } else {
            synchronized (pendingRequests) {
                PendingRequest request = new PendingRequest();
                request.projectId = projectId;
                request.interstitialListener = listener;
                request.interstitialType = type;
                request.interstitialSlotId = slotId;
                pendingRequests.add(request);
            }
            services.TryToInit();
        }
    }

    /**
     * Prepare video for user
     * @param listener Listener to use
     */
    public void PrepareVideo(AdsRequestListener listener) {
        // If services already inited, coontinue, otherwise put in pending list
        if (services.IsInited() && loadingEnabled) {
            // A cached failure answers the listener at once, with no auction, until the cache is
            // cleared, for example by OnInternetAvailable.
            if (cacheManager.isVideoFailed()) {
                listener.OnRequestFailed("Previous result failed, still cached");
                return;
            }
            AdsDisplayer displayer = cacheManager.getCachedVideo();
            if (displayer != null) {
                GILogger.d("Previous diplayer was not shown and is still cached");
                listener.OnRequestCompleted(displayer);
                return;
            }
            // A new slot is built for each request that misses the cache, so bidders from an
            // earlier request are not reused.
            AdsSlot slot = new AdsSlot(this,projectId);
            GILogger.d("Preparing video for " + slot);
            // Creating slot and adding all available bidders
            for (AdsSessionListener integration : integrations) {
                // Check if integration is in fail list, skip it
                if (IsInFailList(integration))
                    continue;
                // Adding video unit
                Bidder unit = integration.getRewardedNetwork(slot);
                // Integrations with no rewarded bidder for this slot are neither added nor sent
                // onResume.
                if (unit != null) {
                    slot.AddBidder(unit);
                    integration.onResume();
                }
            }
            // An empty bidder list raises an alert, but the auction is still started with
            // sessionCounter.
            if (slot.GetBidders().isEmpty())
                services.AlertError("GIAds: PrepareVideo tries to start auction without bidders for slotID: " + slot.GetID(), "ads_check_video_auction_bidders");
            // Running auction
            new com.elravo.giads.rewarded.auction.Auction(this, GetStats(), services.GetUser(), slot, new RewardedAuctionHandler(this, listener, slot), sessionCounter).start();
        } else {
            synchronized (pendingRequests) {
                PendingRequest request = new PendingRequest();
                request.projectId = projectId;
                request.videoListener = listener;
                pendingRequests.add(request);
            }
            services.TryToInit();
        }
    }

    /**
         * Method that will be called when preroll is ended
         */
    public void PrerollEnded() {
        // Trying to launch next preroll
        prerollManager.refresh();
    }

    /**
     * Stored only. showBannerInternal reads it on the UI thread, so it applies to banners shown
     * after this call.
     */
    public void SetBannerGravityVertical(AdsBannerEnum event) {
        GILogger.d("GIAds: SetBannerGravityVertical: " + bannerGravityVertical + " -> " + event);
        bannerGravityVertical = event;
    }

    /**
     * A non-active displayer is still changed after the warning. Compare HideBanner, which
     * refuses.
     */
    public void SetBannerVisibility(AdsBannerDisplayer displayer, int visibility) {
        if (displayer == null) {
            GILogger.e("!!!! Trying to set banner's visibility while passed displayer is null");
            return;
        }

        if (displayer != activeBanner) {
            GILogger.w("!!!! Trying to set banner's visibility for non active banner");
        }

        // The displayer is captured now, so the change applies to it even if another banner
        // becomes active first.
        activity.runOnUiThread(() -> setBannerVisibilityInternal(visibility, displayer));
    }

    @Override
    public void SetUserID(String userID) {
        // Forwarded only to integrations already activated. The ID is not stored, so integrations
        // added later do not receive it. The same holds for the setters below.
        for (AdsSessionListener integration : integrations) {
            integration.SetUserID(userID);
        }
    }

    @Override
    public void SetDaysSinceInstall(int playerAge) {
        for (AdsSessionListener integration : integrations) {
            integration.SetDaysSinceInstall(playerAge);
        }
    }

    /**
     * Set new insentive listener
     * @param listener Listener object
     */
    public void SetInsentiveListener(InsentiveListener listener) {
        // The hook manager delivers insentive callbacks to this listener.
        insentiveDispatcher.setListener(listener);
    }

    @Override
    public void SetUserCountry(String country) {
        for (AdsSessionListener integration : integrations) {
            integration.SetUserCountry(country);
        }
    }

    @Override
    public void SetUserIap(boolean isIap) {
        for (AdsSessionListener integration : integrations) {
            integration.SetUserIap(isIap);
        }
    }

    @Override
    public void SetUserOrganic(boolean isOrganic) {
        for (AdsSessionListener integration : integrations) {
            integration.SetUserOrganic(isOrganic);
        }
    }

    /**
     * Set, which network should win for testing
     * @param network Network ID
     */
    public void SetWinner(String network) {
        // Each name is checked on its own; names with a "-N" suffix select native bidder classes.
        // An unknown name leaves winnerForTest unchanged. "ADC" and "HYPRMX" only raise an alert,
        // and a null name throws.
        if (network.equals("FB")) {
            SetWinnerForTest(FacebookBidder.class);
        }
        if (network.equals("ADC")) {
            services.AlertError("GIAds: SetWinner: attempt to use deprecated Adcolony integration, please switch off in settings", "ads_check_integration_adcolony");
        }
        if (network.equals("GI")) {
            SetWinnerForTest(GIRewardedAd.class);
        }
        if (network.equals("UNITY")) {
            SetWinnerForTest(UnityBidder.class);
        }
        if (network.equals("VUNGLE")) {
            SetWinnerForTest(VungleBidder.class);
        }
        if (network.equals("ADMOB")) {
            SetWinnerForTest(AdmobRewardedBidder.class);
        }
        if (network.equals("HYPRMX")) {
            services.AlertError("GIAds: SetWinner: attempt to use deprecated Hyprmx integration, please switch off in settings", "ads_check_integration_hyprmx");
        }
        if (network.equals("MOPUB")) {
            SetWinnerForTest(MopubBidder.class);
        }
        if (network.equals("FB-N")) {
            SetWinnerForTest(FacebookNativeMediator.class);
        }
        if (network.equals("ADMOB-N")) {
            SetWinnerForTest(NativeBidder.class);
        }
        if (network.equals("MOPUB-N")) {
            SetWinnerForTest(MopubNativeBidder.class);
        }
    }

    /**
     * Stores any class, including null, and returns it from GetWinnerForTest.
     */
    public void SetWinnerForTest(Class testWinner) {
        winnerForTest = testWinner;
    }

    /**
     * Warns about an already active banner but still replaces it. A null displayer fails the
     * listener, if given, with "Displayer" and leaves activeBanner as it was.
     */
    public void ShowBanner(AdsBannerDisplayer displayer, AdsBannerDisplayListener listener) {
        if (activeBanner != null) {
            GILogger.w("ShowBanner: trying to show banner while other displayer already active: " + activeBanner);
        }

        if (displayer == null) {
            GILogger.e("ShowBanner: trying to show banner while passed displayer is null");
            if (listener != null) {
                listener.OnBannerFailed("Displayer");
            }
            return;
        }

        // Set before posting, so the runnable finds this displayer unless another ShowBanner or a
        // HideBanner happens first.
        activeBanner = displayer;
        activity.runOnUiThread(() -> showBannerInternal(listener));
    }

    /**
     * Show debug pop-up
     * @param debug Text for popup
     */
    public void ShowDebugPopup(String debug) {
        // context is the Activity from Init, so the cast holds. The dialog runs on the UI thread
        // only when AdsSettings.SHOW_DEBUG_POPUP is set.
        if (AdsSettings.SHOW_DEBUG_POPUP) {
            ((Activity)context).runOnUiThread(new AuctionResultDialog(this, debug));
        }
    }

    /**
     * Show insentive and report it to stats
     * @param displayer Displayer to show
     * @param listener Listener for events
     */
    public void ShowInsentive(Activity activity, AdsDisplayer displayer, AdsDisplayListener listener) {
        // Unlike ShowVideo, there is no null check, cache update, game slot or server-callback
        // network here. Stats gets OnInsentiveShown instead of OnVideoStarted.
        if (activeVideoDisplayer != null) {
            GILogger.w("Trying to show video while other displayer already active: " + activeVideoDisplayer);
        }
        activeVideoDisplayer = displayer;
        displayer.ShowVideo(this, activity, listener);

        // Report shown insentive to stats
        GetStats().OnInsentiveShown(displayer.GetAdID(), displayer.GetFID());
    }

    /**
     * Try to show interstitial
     * @param listener Listener for results
     */
    public void ShowInterstitial(String gameslot, Activity activity, final AdsDisplayerInterstitial displayer, final AdsDisplayInterstitialListener listener) {
        // The interstitial cache is notified before any check, so a call with a null or native
        // displayer still counts as shown there.
        cacheManager.onInterstitialShown();
        if (activeInterstitial != null) {
            GILogger.w("Trying to show ad while other displayer already active: " + activeInterstitial);
        }

        if (displayer == null) {
            GILogger.e("!!!! Trying to show interstitial while passed displayer is null");
            listener.OnInterstitialFailed("Displayer");
            return;
        }

        // Natives must go through ShowNative; they fail the listener with "Native" and do not
        // become active.
        if (displayer.IsNative()) {
            GILogger.e("!!!! Trying to show interstitial even thou it's a Native Ad");
            listener.OnInterstitialFailed("Native");
            return;
        }

        // State is set before the displayer starts, so a finish callback during ShowInterstitial
        // matches activeInterstitial.
        activeInterstitial = displayer;
        activeGameSlot = gameslot;
        lastBidder = displayer.GetBidder().getName();
        displayer.ShowInterstitial(this, activity, listener);

        // Report shown ad to stats
        GetStats().OnVideoStarted(gameslot, displayer.GetSlot().GetID(), displayer.GetBidder().getName(), displayer.GetAdID(), "", displayer.GetPlacement());
    }

    /**
     * Try to show native
     * @param listener Listener for results
     */
    public void ShowNative(String gameslot, Activity activity, final AdsDisplayerInterstitial displayer, final AdsDisplayInterstitialListener listener, final ViewGroup iconContainer, final ViewGroup headerContainer, final ViewGroup bodyContainer, List<View> clickableViews) {
        // As in ShowInterstitial, the cache is notified before the displayer is checked.
        cacheManager.onInterstitialShown();
        if (activeInterstitial != null) {
            GILogger.w("Trying to show ad while other displayer already active: " + activeInterstitial);
        }

        if (displayer == null) {
            GILogger.e("!!!! Trying to show native while passed displayer is null");
            listener.OnInterstitialFailed("Displayer");
            return;
        }

        // Non-native displayers fail with "Native" and must go through ShowInterstitial.
        if (!displayer.IsNative()) {
            GILogger.e("!!!! Trying to show native even thou it's an interstitial");
            listener.OnInterstitialFailed("Native");
            return;
        }

        // lastBidder is not updated here, unlike in ShowInterstitial.
        activeInterstitial = displayer;
        activeGameSlot = gameslot;
        displayer.ShowNative(this, activity, listener, iconContainer, headerContainer, bodyContainer, clickableViews);

        // Report shown ad to stats
        GetStats().OnVideoStarted(gameslot, displayer.GetSlot().GetID(), displayer.GetBidder().getName(), displayer.GetAdID(), "", displayer.GetPlacement());
    }

    public void ShowPreroll(Activity activity, PrerollListener listener) {
        // The passed activity hosts the preroll; the listener receives its outcome from the
        // preroll manager.
        prerollManager.show(activity, listener);
    }

    /**
     * Start showing video, if it's ready<br>
     * If video isn't ready or listener is not set,
     * then nothing happens
     * @param gameslot Name of slot, you are showing
     * @param displayer Displayer to show
     * @param listener Listener for events
     */
    public void ShowVideo(String gameslot, Activity activity, AdsDisplayer displayer, AdsDisplayListener listener, List<String> network) {
        // Warns about an active video but still replaces it. A null displayer with a null listener
        // returns without any callback.
        if (activeVideoDisplayer != null) {
            GILogger.w("ShowVideo: trying to show video while other displayer already active: " + activeVideoDisplayer);
        }

        if (displayer == null) {
            GILogger.e("ShowVideo: trying to show video while passed displayer is null");
            if (listener != null) {
                listener.OnVideoFailed("Video is not prepared for displayer");
            }
            return;
        }

        // Saving for improve cache
        cacheManager.onVideoShown(displayer);

        // Set before ShowVideo so a finish arriving during the call matches in DisplayerFinished.
        // The network list is kept for the server callback.
        activeVideoDisplayer = displayer;
        activeGameSlot = gameslot;
        serverCallbackNetworks = network;
        lastBidder = displayer.GetBidder().getBidderName();
        displayer.ShowVideo(this, activity, listener);

       // Report shown video to stats
        GetStats().OnVideoStarted(gameslot, displayer.GetSlot().GetID(), displayer.GetBidder().getBidderName(), displayer.GetAdID(), displayer.GetFID(), displayer.GetPlacement());
    }

    /**
     * We got video shown
     * @param url Video URL
     */
    public void ShownPreroll(String url) {
        // Stats gets only the file name extracted from the URL.
        GetStats().OnPrerollPlayed(prerollManager.extractFileName(url));
    }

    /**
     * Notifying stats about slot beeng shown
     * @param slotID Slot id
     * @param ad Adunit assigned to slot
     * @param isShowing If slot is showing
     */
    public void ShownSlot(String slotID, AdsDisplayer ad, boolean isShowing) {
        // Asking timers, if we qualifies to show slot
        boolean canShow = timers.CanShow(slotID);
        // Both timer checks run for every call, with or without an ad.
        boolean isQualified = timers.Qualify(slotID);

        // With no ad, Stats gets empty strings for the slot ID and bidder name.
        if (ad == null) {
            GetStats().OnSlotOnScreen(slotID, "", "", canShow, isQualified, isShowing);
        } else {
            GetStats().OnSlotOnScreen(slotID, ad.GetSlot().GetID(), ad.GetBidder().getBidderName(), canShow, isQualified, isShowing);
        }
    }

    /**
     * Adding new integration to use
     * @param integration Integration unit for ads
     * @return Self object
     */
    public GIAds WithIntegration(AdsSessionListener integration) {
        // Locked on the list, which OnInternetAvailable also locks. Returns this so calls can be
        // chained.
        synchronized (integrations) {
            integrations.add(integration);
        }
        return this;
    }

    /**
     * Method for setting new slot to our manager
     * @param slot Slot to be called
     * @return Self object
     */
    public GIAds WithSlot(AdsSlot slot)  {
        // Returns this so calls can be chained.
        GILogger.d("With slot: " + slot);
        slots.add(slot);
        return this;
    }

    /**
     * Maps a name to an integration. "app" is always required, and "key" too for every name except
     * "MOPUB". Optional IDs become null when absent. "FB" takes interstitial, native, banner in
     * that order; "ADMOB" takes native, interstitial, banner.
     */
    private AdsSessionListener createIntegration(
            String name,
            JSONObject param
    ) throws JSONException {
        if (name.equals("FB")) {
            return new FbMediator(
                    this,
                    activity,
                    param.getString("app"),
                    param.getString("key"),
                    param.has("interstitial") ? param.getString("interstitial") : null,
                    param.has("native") ? param.getString("native") : null,
                    param.has("banner") ? param.getString("banner") : null);
        }

        // Only raises an alert and falls through, so this name ends at the null return.
        if (name.equals("ADC")) {
            services.AlertError("GIAds: CreateIntegration: attempt to use deprecated Adcolony integration, please switch off in settings", "ads_check_integration_adcolony");
        }

        // Besides returning it, the GI integration is registered with the hook manager as its
        // mediator.
        if (name.equals("GI")) {
            InhouseAdsIntegration inhouseIntegration = new InhouseAdsIntegration(activity, param.getString("app"), this);
            insentiveDispatcher.setMediator(inhouseIntegration);
            return inhouseIntegration;
        }

        if (name.equals("UNITY")) {
            return new UnityMediator(this, activity, param.getString("app"), param.getString("key"));
        }

        if (name.equals("VUNGLE")) {
            return new VungleIntegration(this, activity, param.getString("app"), param.getString("key"));
        }

        if (name.equals("ADMOB")) {
            return new AdmobMediation(
                    this,
                    activity,
                    param.getString("app"),
                    param.getString("key"),
                    param.has("native") ? param.getString("native") : null,
                    param.has("interstitial") ? param.getString("interstitial") : null,
                    param.has("banner") ? param.getString("banner") : null);
        }

        if (name.equals("HYPRMX")) {
            services.AlertError("GIAds: CreateIntegration: attempt to use deprecated Hyprmx integration, please switch off in settings", "ads_check_integration_hyprmx");
        }

        if (name.equals("MOPUB")) {
            return new MopubMediator(this, activity, param.getString("app"), (param.has("native") ? param.getString("native") : null), (param.has("interstitial") ? param.getString("interstitial") : null));
        }

        // Unknown names give null, which OnIntegrationActive logs as not activated.
        return null;
    }

    /**
     * Runs on the UI thread, posted by PrepareBanner.
     */
    private void loadBannerInternal(String slotId, final AdsBannerRequestListener listener) {

        AdsBannerProvider bannerProvider = GetBannerManager();
        AdsBannerDisplayer displayer = bannerProvider.createDisplayer(activity);
        if (displayer != null) {
            displayer.LoadBanner(slotId, listener);
        } else {
            String reason = "Unknown";

            // No providers at all is reported first. A chosen-provider failure names the
            // configured AdsSettings.BANNER_PROVIDER. Otherwise the reason stays "Unknown".
            if (!bannerProvider.hasProviders()) {
                reason = "No banner provider available (is it configured on server?)";
            } else if (!bannerProvider.isProviderChosen()) {
                reason = "No banner provider was chosen among available (server side configured to use: " + AdsSettings.BANNER_PROVIDER + ")";
            }

            listener.OnRequestFailed(reason);
        }
    }

    private void showBannerInternal(AdsBannerDisplayListener listener) {
        // The container is obtained with the current gravity even when no banner turns out to be
        // active.
        ViewGroup container = GetBannerManager().getContainer(activity, bannerGravityVertical);
        // Reads activeBanner when the runnable runs, not the displayer that was passed to
        // ShowBanner. If ShowBanner is called twice before the UI thread runs, both runnables show
        // the later displayer; a HideBanner since then leaves it null and nothing is shown.
        if (activeBanner != null) {
            activeBanner.ShowBanner(container, listener);
        }
    }

    private static void setBannerVisibilityInternal(int visibility, AdsBannerDisplayer displayer) {
        // 0 gives GONE, and any other value, such as 1 or -1, gives VISIBLE. INVISIBLE is never
        // set here.
        int toSet = visibility == 0 ? View.GONE : View.VISIBLE;
        displayer.SetBannerVisibility(toSet);
    }

    /**
     * All data structs and manipulation with them
     */

    private class PendingRequest {
        /**
         * Each request sets only the listener of its kind, plus that kind's slot ID or type. The
         * replay code checks all three listeners.
         */
        public String projectId;
        public AdsRequestListener videoListener;
        public AdsRequestInterstitialListener interstitialListener;
        public AdsBannerRequestListener bannerListener;
        public AdsInterstitialType interstitialType;
        public String interstitialSlotId;
        public String bannerSlotId;
    }
}
