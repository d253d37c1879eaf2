/*
 * Process-wide mutable configuration for the ads layer: endpoint URLs, timeouts, cache lifetimes,
 * request codes, bid values and banner defaults, held in public static fields that other code
 * reads and may overwrite at runtime. Most endpoint URLs are built by joining BASE_URL with a path
 * when the class is initialized, so they keep whatever BASE_URL was at that moment. After BASE_URL
 * is reassigned, RefreshURLs must be called to rebuild them, or requests keep going to the old
 * server.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.utils.AdsOrientation;

public class AdsSettings {

	/**
	 * Fixed failure-reason labels; being final, unlike most fields here, they cannot be reassigned
	 * at runtime.
	 */
	public static final String FAIL_REASON_BATCH_FAILED = "Failed batch";
	public static final String FAIL_REASON_NON_200 = "Batch non-200";
	public static final String FAIL_REASON_NOT_PREPARED = "Has bid but video not prepared";
	public static final String FAIL_REASON_DOWNLOAD_VIDEO = "Failed to download video";
	public static final String FAIL_REASON_DOWNLOAD_FINAL = "Failed to download final";
	public static final String FAIL_REASON_DISPLAYER_NOT_PREPARED = "Video is not prepared for displayer";
	public static final String FAIL_REASON_TIMER_NOT_READY = "Timeout not passed";

	public static boolean SHOW_DEBUG_POPUP = false;
	public static boolean USE_SERVER_CALLBACK;
	public static String BASE_URL_V4 = "https://ads-api-v4.example/v4/";
	public static String BASE_URL_V5 = "https://ads-api-v5.example/v5/";
	public static String BASE_URL_V6 = "https://ads-api-v6.example/v6/";

	public static String BASE_URL_V7 = "https://ads-api.example/v7/";
	public static String BASE_URL_V7_DIRECT = "https://ads-api-direct.example/v7/";
	
	/**
	 * Initial server is the v5 endpoint. The URL fields below read BASE_URL during class
	 * initialization, so this declaration must stay above them: Java runs static initializers in
	 * textual order, and a forward read by simple name would not compile.
	 */
	public static String BASE_URL = BASE_URL_V5;
	/**
	 * Server used after a settings load error; once BASE_URL equals this value,
	 * SettingsLoadCallback treats further load errors as final instead of switching again.
	 */
	public static String FALLBACK_URL = BASE_URL_V7_DIRECT;
	public static AdsOrientation ALLOWED_ORIENTATION = AdsOrientation.All;
	/**
	 * With the v5 default this is BASE_URL_V5 followed by the provider query, ending in '&' so
	 * further parameters can be appended directly; it keeps this value until RefreshURLs runs.
	 */
	public static String FYBER_BID_URL = BASE_URL + "external?provider=fyber&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT   = 5000;
	public static int PREPARE_ONE_WAIT   =  100;
	public static int RETRY_TIMEOUT      = 10000;

	public static int REWARDED_VIDEO_REQUEST_CODE = 4957;
	public static int WEBVIEW_REQUEST_CODE = 4958;
	public static int GI_REQUEST_CODE = 43395;
	public static String GI_BIDDER_TYPE = "GI";

	public static int GI_REQUEST_CODE_PREROLL = 43396;
	public static int PREPARE_MAX_WAIT_GI = 7500;
	public static boolean CACHE_ZIPS = true;
	public static boolean USE_WINS = true;

	public static String GI_BID_URL = BASE_URL + "internal?key=YOUR_API_KEY&promo=1&store=gp&";
	public static String GI_VIDEO_URL = BASE_URL + "get_video?key=YOUR_API_KEY&p=gp&";

	public static int MAX_REQUESTS = 50;
	public static int REQUESTS_TIMEOUT = 50;
	public static int BIDDER_TIMEOUT = 2000;
	public static String BIDDER_URL = "https://an.facebook.com/placementbid.ortb";
	public static String BIDDER_REQ_ID = "GI";
	public static String BIDDER_SLOT_ID = "GISA";

	public static int IS_TEST = 0;
	public static String TEST_DEVICE_ID = "";
	public static String TEST_DEVICE_ID_ADMOB = "";
	public static boolean TEST_ADMOB_BANNER = false;
	public static int EVENTS_DEBUG_MODE = 0;
	public static int EVENTS_ORIENTATION_MODE = 1;
	public static String ADCOLONY_BID_URL = BASE_URL + "external?provider=adcolony&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_ADCOLONY = 7500;
	public static String VUNGLE_BID_URL = BASE_URL + "external?provider=vungle&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_VUNGLE = 7500;
	public static String ADMOB_BID_URL = BASE_URL + "external?provider=admob&store=gp&admob=1&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_ADMOB = 7500;
	public static String UNITY_BID_URL = BASE_URL + "external?provider=unity&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_UNITY = 7500;
	public static String MOPUB_BID_URL = BASE_URL + "external?provider=mopub&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_MOPUB = 7500;
	public static String SHARED_FILE = "giadssave";

	public static String GI_SETTINGS_URL = BASE_URL + "config?key=YOUR_API_KEY&";

	public static String CONVERSION_URL = BASE_URL + "conversion?key=YOUR_API_KEY&";
	public static String ADVID_URL = BASE_URL + "advid?key=YOUR_API_KEY&";
	public static String BONUS_URL = BASE_URL + "bonus?key=YOUR_API_KEY&";
	public static String CONFIRM_URL = BASE_URL + "impression?key=YOUR_API_KEY&";
	public static int CONFIRM_TIMEOUT = 10;
	public static int CONFIRM_INC = 2;
	public static int CONFIRM_MAX_QUEUE = 3;

	/**
	 * Path fragments are kept in private fields so that the initializers here and RefreshURLs
	 * build VALIDATE_URL, MAGIC_URL and CONSENT_URL from the same text; unlike the provider URLs,
	 * these carry no query string.
	 */
	private static String purchasePath = "purchase";
	public static String VALIDATE_URL = BASE_URL + purchasePath;

	private static String getTreatPath = "get_treat";
	public static String MAGIC_URL = BASE_URL + getTreatPath;
	private static String consentPath = "consent";
	public static String CONSENT_URL = BASE_URL + consentPath;

	public static long MAX_FAILED_TIME = 60; // Retry failed load in a minute
	public static long MAX_CACHE_TIME = 15 * 60; // 15 minutes cache maximum
	public static long MAX_FB_CACHE_TIME = 10 * 60; // 10 minutes cache maximum
	public static boolean CACHE_ENABLED = true;

	public static long MAX_INTER_FAILED_TIME = 60; // Retry failed load in a minute
	public static long MAX_INTER_CACHE_TIME = 15 * 60; // 15 minutes cache maximum
	public static boolean CACHE_INTER_ENABLED = true;

	// 3 days max cache time for GI provider
	public static long MAX_GI_CACHE_TIME = 3 * 24 * 60 * 60;

	// first auction timeout
	public static int FIRST_AUCTION_TIMEOUT = 15;

	public static long NEW_SESSION_TIME = 5 * 60; // 5 minutes

	/**
	 * Bid values per network and ad format; the native and interstitial sets currently hold the
	 * same numbers (199, 999, 1999).
	 */
	public static int BID_NATIVE_FB = 199;
	public static int BID_NATIVE_ADMOB = 999;
	public static int BID_NATIVE_MOPUB = 1999;
	public static int BID_INTERSTITIAL_FB = 199;
	public static int BID_INTERSTITIAL_ADMOB = 999;
	public static int BID_INTERSTITIAL_MOPUB = 1999;

	public static int GI_TOTAL_MAX_SHOW = 3;

	// ENABLE PREROLL
	public static boolean PREROLL_ENABLED = true;

	// GI PLACEMENTS TIMER WAIT SETTING
	public static String GI_TIMER_PLACEMENT = "GI_TIMER";

	// USE TIMER FOR GI_TIMER_PLACEMENT
	public static boolean GI_TIMER_USED = true;

	public static String DISABLE_FAILED_INTEGRATION = "";

	@Deprecated
	public static boolean LOAD_COUNTRY = false;

	public static int ONE_ITEM_AUCTION = 1;

	public static int PAY_RETRY = 30;
	public static int PAY_INCREASE = 2;
	public static int PAY_MAX_RETRY = 360;
	public static int PAY_QUEUE_BLOCKED = 0;
	public static int GIPAY_PAY_RETRY = 1;

	public static String ADS_DEFAULT_INTERSTITIAL = "def";

	public static boolean ADS_NETWORK_WAIT = false;

// Banner Settings Default
	public static String BANNER_PROVIDER = "ADMOB-B";

	public static int BIG_SCREEN_DP = 960;

	/**
	 * Banner size identifiers; the four BANNER_SIZE_* fields below pick among them per orientation
	 * and small/big variant, defaulting to plain sizes in landscape and smart sizes in portrait.
	 */
	public static final String BANNER_SMALL = "BANNER_SMALL";
	public static final String BANNER_BIG = "BANNER_BIG";
	public static final String BANNER_RECTANGLE = "BANNER_RECTANGLE";
	public static final String BANNER_SMART_SMALL = "BANNER_SMART_SMALL";
	public static final String BANNER_SMART_BIG = "BANNER_SMART_BIG";

	public static String BANNER_SIZE_LANDSCAPE_SMALL = BANNER_SMALL;
	public static String BANNER_SIZE_LANDSCAPE_BIG = BANNER_BIG;
	public static String BANNER_SIZE_PORTRAIT_SMALL = BANNER_SMART_SMALL;
	public static String BANNER_SIZE_PORTRAIT_BIG = BANNER_SMART_BIG;

	public static String AWS_APP_ID = "";
	public static String AWS_COGNITO_POOL_ID = "";

	public static int AWS_SENDER_PINPOINT = 1;
	public static int AWS_SENDER_KINESIS = 0;
	public static String AWS_SENDER_KINESIS_DATA_STREAM = "data-stream-pinpoint-test";

	public static int AWS_SERVER_TIME_UTC_ZONE = 0;

	/**
	 * Rebuilds every BASE_URL-derived endpoint field from the current BASE_URL, so call it after
	 * assigning BASE_URL. Example: after BASE_URL is set to BASE_URL_V7, CONSENT_URL becomes
	 * BASE_URL_V7 + "consent". The BASE_URL_V4 to V7 constants and FALLBACK_URL are not derived
	 * and stay unchanged.
	 */
	public static void RefreshURLs() {
		FYBER_BID_URL = BASE_URL + "external?provider=fyber&store=gp&key=YOUR_API_KEY&";
		GI_BID_URL = BASE_URL + "internal?key=YOUR_API_KEY&store=gp&promo=1&";	
		GI_VIDEO_URL = BASE_URL + "get_video?key=YOUR_API_KEY&p=gp&";
		ADCOLONY_BID_URL = BASE_URL + "external?provider=adcolony&store=gp&key=YOUR_API_KEY&";
		VUNGLE_BID_URL = BASE_URL + "external?provider=vungle&store=gp&key=YOUR_API_KEY&";
		ADMOB_BID_URL = BASE_URL + "external?provider=admob&store=gp&admob=1&key=YOUR_API_KEY&";
		UNITY_BID_URL = BASE_URL + "external?provider=unity&store=gp&key=YOUR_API_KEY&";
		MOPUB_BID_URL = BASE_URL + "external?provider=mopub&store=gp&key=YOUR_API_KEY&";

		GI_SETTINGS_URL = BASE_URL + "config?key=YOUR_API_KEY&";

		CONVERSION_URL = BASE_URL + "conversion?key=YOUR_API_KEY&";
		ADVID_URL = BASE_URL + "advid?key=YOUR_API_KEY&";
		CONFIRM_URL = BASE_URL + "impression?key=YOUR_API_KEY&";
		BONUS_URL = BASE_URL + "bonus?key=YOUR_API_KEY&";

		MAGIC_URL = BASE_URL + getTreatPath;
		VALIDATE_URL = BASE_URL + purchasePath;
		CONSENT_URL = BASE_URL + consentPath;
	}
}
