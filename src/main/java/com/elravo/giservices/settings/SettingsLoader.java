/*
 * Builds a settings request URL from app, user, SDK and A/B-test data, sends it through
 * GIHTTPHelper with a SettingsLoadCallback, and copies recognized keys from a settings JSON into
 * static fields of AdsSettings, AdsReason and GISettings and into the logging switch. Loading is
 * gated by the ready flag: a call made while not ready only sets reloadPending, and a later
 * setReady(true) replays one non-incremental load with no listener. The callback is constructed
 * with this loader, and applySettings and reportInnerEvent are package-visible so same-package
 * code can apply a payload and report an event. reportInnerEvent forwards at most one event over
 * the loader's lifetime.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.AdsOrientation;
import com.elravo.giservices.utils.AdsReason;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUtils;

import org.json.JSONObject;

public class SettingsLoader {
    private final String loadedEventKey = "settings_loaded";
    private final String resultKey = "result";
    private final String failReasonKey = "fail_reason";
    private final String serverKey = "server";
    private final String abTestEnabledKey = "ab_test_enabled";
    private final String abTestTagsKey = "ab_test_tags";
    private String appId;
    /**
     * Set on the first reportInnerEvent call and never cleared, so every later event passed to
     * that method is dropped.
     */
    private boolean eventSent;
    /**
     * Gates loadSettings; while false, requests are deferred rather than sent.
     */
    private boolean ready;
    /**
     * A flag, not a counter: several deferred loadSettings calls collapse into one replay, and
     * their incremental flags and listeners are not kept.
     */
    private boolean reloadPending;
    GIServices services;

    /**
     * When serviceStarted is true a full, listener-less load starts right away; otherwise the
     * loader waits for setReady(true).
     */
    public SettingsLoader(GIServices serv, String app, boolean serviceStarted){
        services = serv;
        appId = app;
        ready = serviceStarted;
        reloadPending = false;

        if (ready) {
            loadSettings(false, null);
        }
    }

    /**
     * The argument becomes the ready state itself; passing false makes later loadSettings calls
     * defer again, and passing true sends a request only if one was deferred.
     */
    public void setReady(boolean reloadSettings) {
        ready = reloadSettings;

        if (ready && reloadPending) {
            reloadPending = false;
            loadSettings(false, null);
        }
    }

    public void loadSettings(final boolean incremental, final GISettingsListener listener) {
        if (!ready) {
            // Only the flag is recorded here; the listener passed to this call is not stored and
            // will not be notified by the replayed load.
            reloadPending = true;
            GILogger.d("Cant' reload settings - can't load");
            return;
        }

        if (!services.IsInternetConnected()) {
            GILogger.d("Cant' reload settings - internet connection isn't available");
            // Reported through services rather than the listener, and reloadPending is not set, so
            // nothing here retries once connectivity returns.
            services.OnSettingsFailed("Internet connection isn't available");
            return;
        }

        // Parameters are appended by plain string concatenation, so GI_SETTINGS_URL must already
        // end where "app=" can follow. For app "abc" and user "u1" the URL starts GI_SETTINGS_URL
        // + "app=abc&user=u1"; neither value is URL-encoded.
        String url = AdsSettings.GI_SETTINGS_URL + "app=" + appId + "&user=" + services.GetUser().GetUserID();
        String afid = services.GetUser().GetAFID();

        // The afid parameter is added only for a non-null, non-empty value, so an empty AFID
        // produces no "&afid=" at all.
        if (afid != null && (!afid.equals(""))) {
            url = url + "&afid=" + afid;
        }

        url = url + "&v=" + services.GetSDKVersion();
        url = url + "&vc=" + services.GetAppVersionName();
        // Captured once and passed to the callback, so the callback sees the A/B state that shaped
        // this request even if it changes before the response.
        final boolean abTestEnabled = services.GetABTestManager().GetABTestEnabled();

        if (abTestEnabled) {
            String abParams = "";
            try {
                // The stored params string must parse as a JSON object; the tags are added under
                // "tags", so {"x":1} becomes {"x":1,"tags":...} and an existing "tags" key is
                // replaced.
                JSONObject obj = new JSONObject(services.GetABTestManager().GetABTestParams());
                obj.put("tags", services.GetABTestManager().GetABTestTags());
                abParams = obj.toString();
            } catch (Exception e){
                GILogger.e("Cannot concatenate AB test params to a settings request: " + e.getMessage());
            }

            if (!abParams.isEmpty()) {
                GILogger.d("Adding to settings url ab test params: " + abParams);
                // The JSON text is encoded because its braces, quotes and commas cannot appear raw
                // in a query string.
                url = url + "&user_properties=" + GIUtils.Encode(abParams);
            }
        }

        GILogger.d("Loading settings from: " + url + " (incremental: " + incremental + ")");
        // The callback is given this loader along with the incremental flag, the listener and the
        // A/B state captured above.
        new GIHTTPHelper(url).MakeRequest(true, new SettingsLoadCallback(this, incremental, listener, abTestEnabled));
    }

    /**
     * Records the given event through the services, at most once per loader.
     */
    void reportInnerEvent(AdsEvent event) {
        // The flag is set before recording, so only the first call on this loader reaches
        // services.RecordInnerEvent.
        if (!eventSent) {
            eventSent = true;

            services.RecordInnerEvent(event);
        }
    }

    /**
     * Only keys present in the JSON overwrite a value; absent keys leave earlier values untouched,
     * so a partial payload keeps previous settings. The targets are static fields, shared by every
     * user of those classes. A typed getter that meets a value of the wrong type throws; keys
     * handled before it stay applied while later ones are skipped, and the error is rethrown to
     * the caller.
     */
    void applySettings(JSONObject json){
        try {
            if (json.has("FYBER_BID_URL")) {
                AdsSettings.FYBER_BID_URL = json.getString("FYBER_BID_URL");
            }
            if (json.has("PREPARE_MAX_WAIT")) {
                AdsSettings.PREPARE_MAX_WAIT = json.getInt("PREPARE_MAX_WAIT");
            }
            if (json.has("PREPARE_ONE_WAIT")) {
                AdsSettings.PREPARE_ONE_WAIT = json.getInt("PREPARE_ONE_WAIT");
            }
            if (json.has("RETRY_TIMEOUT")) {
                AdsSettings.RETRY_TIMEOUT = json.getInt("RETRY_TIMEOUT");
            }
            if (json.has("REWARDED_VIDEO_REQUEST_CODE")) {
                AdsSettings.REWARDED_VIDEO_REQUEST_CODE = json.getInt("REWARDED_VIDEO_REQUEST_CODE");
            }
            if (json.has("GI_REQUEST_CODE")) {
                AdsSettings.GI_REQUEST_CODE = json.getInt("GI_REQUEST_CODE");
            }
            if (json.has("CACHE_ZIPS")) {
                AdsSettings.CACHE_ZIPS = json.getBoolean("CACHE_ZIPS");
            }
            if (json.has("GI_BID_URL")) {
                AdsSettings.GI_BID_URL = json.getString("GI_BID_URL");
            }
            if (json.has("GI_VIDEO_URL")) {
                AdsSettings.GI_VIDEO_URL = json.getString("GI_VIDEO_URL");
            }
            if (json.has("MAX_REQUESTS")) {
                AdsSettings.MAX_REQUESTS = json.getInt("MAX_REQUESTS");
            }
            if (json.has("REQUESTS_TIMEOUT")) {
                AdsSettings.REQUESTS_TIMEOUT = json.getInt("REQUESTS_TIMEOUT");
            }
            if (json.has("BIDDER_TIMEOUT")) {
                AdsSettings.BIDDER_TIMEOUT = json.getInt("BIDDER_TIMEOUT");
            }
            if (json.has("BIDDER_URL")) {
                AdsSettings.BIDDER_URL = json.getString("BIDDER_URL");
            }
            if (json.has("BIDDER_REQ_ID")) {
                AdsSettings.BIDDER_REQ_ID = json.getString("BIDDER_REQ_ID");
            }
            if (json.has("BIDDER_SLOT_ID")) {
                AdsSettings.BIDDER_SLOT_ID = json.getString("BIDDER_SLOT_ID");
            }

            if (json.has("IS_TEST")) {
                AdsSettings.IS_TEST = json.getInt("IS_TEST");
            }
            if (json.has("TEST_DEVICE_ID")) {
                AdsSettings.TEST_DEVICE_ID = json.getString("TEST_DEVICE_ID");
            }

            if (json.has("TEST_ADMOB_BANNER")){
                // Any non-zero integer counts as true here, unlike CACHE_ENABLED, USE_WINS and
                // similar keys below, which require exactly 1.
                AdsSettings.TEST_ADMOB_BANNER = json.getInt("TEST_ADMOB_BANNER") != 0;
            }

            if (json.has("EVENTS_DEBUG_MODE")) {
                AdsSettings.EVENTS_DEBUG_MODE = json.getInt("EVENTS_DEBUG_MODE");
            }
            if (json.has("EVENTS_ORIENTATION_MODE")) {
                AdsSettings.EVENTS_ORIENTATION_MODE = json.getInt("EVENTS_ORIENTATION_MODE");
            }
            if (json.has("DEBUG_LOGGING")) {
                // Logging is switched through GIServices.SetLogging instead of an AdsSettings
                // field, using the same non-zero rule.
                GIServices.SetLogging(json.getInt("DEBUG_LOGGING") != 0);
            }
            if (json.has("ADCOLONY_BID_URL")) {
                AdsSettings.ADCOLONY_BID_URL = json.getString("ADCOLONY_BID_URL");
            }
            if (json.has("PREPARE_MAX_WAIT_ADCOLONY")) {
                AdsSettings.PREPARE_MAX_WAIT_ADCOLONY = json.getInt("PREPARE_MAX_WAIT_ADCOLONY");
            }
            if (json.has("PREPARE_MAX_WAIT_GI")) {
                AdsSettings.PREPARE_MAX_WAIT_GI = json.getInt("PREPARE_MAX_WAIT_GI");
            }
            if (json.has("PREPARE_MAX_WAIT_VUNGLE")) {
                AdsSettings.PREPARE_MAX_WAIT_VUNGLE = json.getInt("PREPARE_MAX_WAIT_VUNGLE");
            }
            if (json.has("SHARED_FILE")) {
                AdsSettings.SHARED_FILE = json.getString("SHARED_FILE");
            }
            if (json.has("GI_AUCTION_TIMEOUT")) {
                // This timeout is written to AdsReason, not AdsSettings.
                AdsReason.GI_AUCTION_TIMEOUT = json.getInt("GI_AUCTION_TIMEOUT");
            }
            if (json.has("ALLOWED_ORIENTATION")) {
                // Only 0 to 3 map to an orientation; any other value, such as 4 or -1, leaves
                // ALLOWED_ORIENTATION as it was.
                int val = json.getInt("ALLOWED_ORIENTATION");
                if (val == 0) {
                    AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.All;
                }
                if (val == 1) {
                    AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.Portrait;
                }
                if (val == 2) {
                    AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.Landscape;
                }
                if (val == 3) {
                    AdsSettings.ALLOWED_ORIENTATION = AdsOrientation.Rotate;
                }
            }
            if (json.has("MAX_FAILED_TIME")) {
                // Read as long, as are the other cache-time keys below.
                AdsSettings.MAX_FAILED_TIME = json.getLong("MAX_FAILED_TIME");
            }
            if (json.has("MAX_CACHE_TIME")) {
                AdsSettings.MAX_CACHE_TIME = json.getLong("MAX_CACHE_TIME");
            }
            if (json.has("MAX_FB_CACHE_TIME")) {
                AdsSettings.MAX_FB_CACHE_TIME = json.getLong("MAX_FB_CACHE_TIME");
            }
            if (json.has("CACHE_ENABLED")) {
                // Only the exact value 1 enables caching; 2 or 0 both disable it.
                AdsSettings.CACHE_ENABLED = json.getInt("CACHE_ENABLED") == 1;
            }
            if (json.has("MAX_GI_CACHE_TIME")) {
                AdsSettings.MAX_GI_CACHE_TIME = json.getLong("MAX_GI_CACHE_TIME");
            }
            if (json.has("FIRST_AUCTION_TIMEOUT")) {
                AdsSettings.FIRST_AUCTION_TIMEOUT = json.getInt("FIRST_AUCTION_TIMEOUT");
            }
            if (json.has("NEW_SESSION_TIME")) {
                AdsSettings.NEW_SESSION_TIME = json.getInt("NEW_SESSION_TIME");
            }
            if (json.has("GI_TOTAL_MAX_SHOW")) {
                AdsSettings.GI_TOTAL_MAX_SHOW = json.getInt("GI_TOTAL_MAX_SHOW");
            }
            if (json.has("DISABLE_FAILED_INTEGRATION")) {
                AdsSettings.DISABLE_FAILED_INTEGRATION = json.getString("DISABLE_FAILED_INTEGRATION");
            }
            if (json.has("PREROLL_ENABLED")) {
                // org.json getBoolean accepts a JSON boolean or the strings "true"/"false"; a
                // numeric 1 throws and stops the remaining keys.
                AdsSettings.PREROLL_ENABLED = json.getBoolean("PREROLL_ENABLED");
            }
            if (json.has("GI_TIMER_USED")) {
                AdsSettings.GI_TIMER_USED = json.getBoolean("GI_TIMER_USED");
            }
            if (json.has("USE_SERVER_CALLBACK")) {
                AdsSettings.USE_SERVER_CALLBACK = json.getInt("USE_SERVER_CALLBACK") == 1;
            }
            if (json.has("CONFIRM_URL")) {
                AdsSettings.CONFIRM_URL = json.getString("CONFIRM_URL");
            }
            if (json.has("CONFIRM_TIMEOUT")) {
                AdsSettings.CONFIRM_TIMEOUT = json.getInt("CONFIRM_TIMEOUT");
            }
            if (json.has("CONFIRM_INC")) {
                AdsSettings.CONFIRM_INC = json.getInt("CONFIRM_INC");
            }
            if (json.has("CONFIRM_MAX_QUEUE")) {
                AdsSettings.CONFIRM_MAX_QUEUE = json.getInt("CONFIRM_MAX_QUEUE");
            }
            if (json.has("USE_WINS")) {
                AdsSettings.USE_WINS = json.getInt("USE_WINS") == 1;
            }
            if (json.has("BID_NATIVE_FB")) {
                AdsSettings.BID_NATIVE_FB = json.getInt("BID_NATIVE_FB");
            }
            if (json.has("BID_NATIVE_ADMOB")) {
                AdsSettings.BID_NATIVE_ADMOB = json.getInt("BID_NATIVE_ADMOB");
            }
            if (json.has("BID_INTERSTITIAL_FB")) {
                AdsSettings.BID_INTERSTITIAL_FB = json.getInt("BID_INTERSTITIAL_FB");
            }
            if (json.has("BID_INTERSTITIAL_ADMOB")) {
                AdsSettings.BID_INTERSTITIAL_ADMOB = json.getInt("BID_INTERSTITIAL_ADMOB");
            }
            if (json.has("BID_INTERSTITIAL_MOPUB")) {
                AdsSettings.BID_INTERSTITIAL_MOPUB = json.getInt("BID_INTERSTITIAL_MOPUB");
            }
            if (json.has("LOAD_COUNTRY")) {
                // The key is only logged as deprecated; no setting is changed.
                GILogger.w("AdsSettings: LOAD_COUNTRY is passed from the server, but it is deprecated");
            }
            if (json.has("ONE_ITEM_AUCTION")) {
                AdsSettings.ONE_ITEM_AUCTION = json.getInt("ONE_ITEM_AUCTION");
            }
            if (json.has("REMOTE_CONFIG_CACHE")) {
                // Stored on GISettings, the one remote-config value outside AdsSettings.
                GISettings.REMOTE_CONFIG_CACHE = json.getInt("REMOTE_CONFIG_CACHE");
            }
            if (json.has("PAY_RETRY")) {
                AdsSettings.PAY_RETRY = json.getInt("PAY_RETRY");
            }
            if (json.has("PAY_INCREASE")) {
                AdsSettings.PAY_INCREASE = json.getInt("PAY_INCREASE");
            }
            if (json.has("PAY_MAX_RETRY")) {
                AdsSettings.PAY_MAX_RETRY = json.getInt("PAY_MAX_RETRY");
            }
            if (json.has("PAY_QUEUE_BLOCKED")) {
                AdsSettings.PAY_QUEUE_BLOCKED = json.getInt("PAY_QUEUE_BLOCKED") ;
            }
            if (json.has("GIPAY_PAY_RETRY")) {
                AdsSettings.GIPAY_PAY_RETRY = json.getInt("GIPAY_PAY_RETRY");
            }
            if (json.has("ADS_NETWORK_WAIT")) {
                AdsSettings.ADS_NETWORK_WAIT = json.getInt("ADS_NETWORK_WAIT") == 1;
            }
            if (json.has("BANNER_PROVIDER")) {
                AdsSettings.BANNER_PROVIDER = json.getString("BANNER_PROVIDER");
            }
            if (json.has("BIG_SCREEN_DP")) {
                AdsSettings.BIG_SCREEN_DP = json.getInt("BIG_SCREEN_DP");
            }
            if (json.has("BANNER_SIZE_LANDSCAPE_SMALL")) {
                AdsSettings.BANNER_SIZE_LANDSCAPE_SMALL = json.getString("BANNER_SIZE_LANDSCAPE_SMALL");
            }
            if (json.has("BANNER_SIZE_LANDSCAPE_BIG")) {
                AdsSettings.BANNER_SIZE_LANDSCAPE_BIG = json.getString("BANNER_SIZE_LANDSCAPE_BIG");
            }
            if (json.has("BANNER_SIZE_PORTRAIT_SMALL")) {
                AdsSettings.BANNER_SIZE_PORTRAIT_SMALL = json.getString("BANNER_SIZE_PORTRAIT_SMALL");
            }
            if (json.has("BANNER_SIZE_PORTRAIT_BIG")) {
                AdsSettings.BANNER_SIZE_PORTRAIT_BIG = json.getString("BANNER_SIZE_PORTRAIT_BIG");
            }
            if (json.has("AWS_SENDER_PINPOINT")) {
                AdsSettings.AWS_SENDER_PINPOINT = json.getInt("AWS_SENDER_PINPOINT");
            }
            if (json.has("AWS_SENDER_KINESIS")) {
                AdsSettings.AWS_SENDER_KINESIS = json.getInt("AWS_SENDER_KINESIS");
            }
            if (json.has("AWS_SENDER_KINESIS_DATA_STREAM")) {
                AdsSettings.AWS_SENDER_KINESIS_DATA_STREAM = json.getString("AWS_SENDER_KINESIS_DATA_STREAM");
            }
            if (json.has("AWS_SERVER_TIME_UTC_ZONE")) {
                AdsSettings.AWS_SERVER_TIME_UTC_ZONE = json.getInt("AWS_SERVER_TIME_UTC_ZONE");
            }
        } catch (Throwable thrown) {
            // The original throwable propagates unchanged, whether checked or not, instead of
            // being wrapped. sneakyThrow never returns normally, so this throw only lets the
            // statement read as a throw.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the given throwable unchanged, without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased and performs no check, so a checked exception leaves this
        // method without being declared or wrapped.
        throw (T) thrown;
    }
}
