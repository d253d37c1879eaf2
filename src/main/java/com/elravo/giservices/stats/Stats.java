/*
 * Collects game, ad and purchase statistics and fans them out to registered StatsSender objects.
 * Senders join through the Activate methods or WithSender and WithEarlySender. Early senders also
 * sit in the main list and get the events delayed in services replayed to them when they register.
 * Event methods build an AdsEvent and pass it to services.RecordInnerEvent, while On methods take
 * a snapshot of the senders and call the matching callback on each one with userId and the current
 * connection state. First-time markers persist in SharedPreferences, and the loading and tutorial
 * timers live in fields shared across calls, so each Start call must come before its Step and
 * Finish calls.
 */
package com.elravo.giservices.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Stats {

	/**
	 * Sender identifiers: Activate methods pass them to IsIntegrationActive, and SendEventTo
	 * matches callers' lists against sender IDs.
	 */
	public static String SENDER_D2D = "D2D";
	public static String SENDER_FB = "FB";
	public static String SENDER_AWS = "AMA";
	public static String SENDER_AF = "AF";
	public static String SENDER_FIREBASE = "FIREBASE";

	/**
	 * Holds every registered sender, early ones included; the list object itself is the lock for
	 * every read and write of it.
	 */
	protected List<StatsSender> senders;
	/**
	 * A subset of senders that were registered through WithEarlySender; SendQueued skips these
	 * because they are treated as already having the event.
	 */
	protected List<StatsSender> earlySenders;

	/**
	 * Empty until SetUserID is called; most sender callbacks and every SendEvent path pass this
	 * value.
	 */
	protected String userId;
	protected GIServices services;

	/**
	 * Epoch milliseconds set by EventStartLoading; while still zero, the loading durations come
	 * out as the full time since the epoch.
	 */
	protected long loadStartTime = 0;
	protected long lastStepTime = 0;
	/**
	 * Set by EventTutorialStart; EventTutorialStep and EventTutorialFinish measure from it, so
	 * they need a prior start to give a meaningful duration.
	 */
	protected long tutorialStartTime = 0;

	public Stats(GIServices services) {
		this.services = services;
		this.userId = "";
		senders = new LinkedList<StatsSender>();
		earlySenders = new LinkedList<StatsSender>();
	}

	/**
	 * Synchronized on this, so concurrent Activate calls cannot both pass the duplicate check. Any
	 * exception from building or registering the sender is caught and logged, and the call then
	 * returns without throwing. The sender gets the application context, not the passed one.
	 */
	public synchronized void ActivateAWSSender(Context context, String key, String secret, boolean early) {
		try {
			// A missing activity only logs an error; activation still goes ahead.
			if (services.GetActivity() == null) {
				GILogger.e("Stats.ActivateAWSSender() is called before GIServices.Init() which may be called even if local notification received and through this break KPI metrics");
			}
			GILogger.d("Activating AWS Sender: " + key + ", early: " + early);
			// Skips registration when a sender whose GetID() equals SENDER_AWS is already in the
			// list, so repeated calls do not add duplicates.
			if (!IsIntegrationActive(SENDER_AWS)) {
				AwsStatsSender sender = new AwsStatsSender(services, context.getApplicationContext(), key, secret);
				if (early)
					WithEarlySender(sender);
				else
					WithSender(sender);
			} else {
				GILogger.d("It's already activated!");
			}
		} catch (Exception e) {
			GILogger.e("Can't activate AWS Sender: " + e.getMessage());
		}
	}

	/**
	 * Same flow as the AWS activation: duplicate check by SENDER_FIREBASE, then early or normal
	 * registration, with exceptions logged and swallowed.
	 */
	public synchronized void ActivateFirebaseSender(boolean early) {
		try {
			GILogger.d("Activating Firebase Sender: " + "early: " + early);
			if (!IsIntegrationActive(SENDER_FIREBASE)) {
				FirebaseStatsSender sender = new FirebaseStatsSender(services);
				if (early)
					WithEarlySender(sender);
				else
					WithSender(sender);
			} else {
				GILogger.d("It's already activated!");
			}
		} catch (Exception e) {
			GILogger.e("Can't activate Firebase Sender: " + e.getMessage());
		}
	}

	/**
	 * Treats a stored value of 0 (key absent) as "never happened". On the first call it stores the
	 * current time and returns true, and every later call for that key returns false, even across
	 * app restarts. For example, OnCreate on first launch records Install, and on the next launch
	 * it does not.
	 */
	public boolean CheckIfFirst(String eventName) {
		if (services.GetContext().getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE).getLong(eventName, 0) == 0) {
			SharedPreferences.Editor e = services.GetContext().getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE).edit();

			e.putLong(eventName, System.currentTimeMillis());
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background, so an immediate second call already sees the value.
			e.apply();
			return true;
		}
		return false;
	}

	/**
	 * Linear equals() search used by SendEventTo; a null array throws NullPointerException from
	 * the for-each.
	 */
	public boolean Contains(String[] array, String id) {
		for (String v : array)
			if (v.equals(id))
				return true;
		return false;
	}

	public void EventAssetsDownloadFinishWithType(String feature, int size, int time, String type, String connection) {
		// The feature argument goes under the "type" key and the type argument under
		// "assets_type".
		services.RecordInnerEvent(new AdsEvent("Assets_download_finish").With("type", feature).With("assets_type", type).With("connection", connection).With("size", size).With("time_spent", time));
	}

	public void EventAssetsDownloadStartWithType(String feature, int size, int time, String type, String connection) {
		services.RecordInnerEvent(new AdsEvent("Assets_download_start").With("type", feature).With("assets_type", type).With("connection", connection).With("size", size).With("time_spent", time));
	}

	@Deprecated
	public void EventBankWindowWithType(String type, String result) {
		services.RecordInnerEvent(new AdsEvent("Bank_hud").With("bank_type", type).With("result", result));
	}

	@Deprecated
	public void EventConnectedFB() {
		services.RecordInnerEvent(new AdsEvent("FB_permisions_granted"));
	}

	@Deprecated
	public void EventDbProfileCreated() {
		services.RecordInnerEvent(new AdsEvent("DB_profile_created"));
	}

	/**
	 * Emits First_loading_finish only once per install, then always emits Finish_loading. For
	 * example, start at 1000 ms, a step at 3000 and finish at 4500 give time_since_start 3500 and
	 * time_since_prev 1500.
	 */
	public void EventFinishLoading() {
		if (CheckIfFirst("endloading"))
			recordFirstLoadingFinish();
		long currentTime = System.currentTimeMillis();
		services.RecordInnerEvent(new AdsEvent("Finish_loading").With("time_since_start", currentTime - loadStartTime).With("time_since_prev", currentTime - lastStepTime));
		// Moves the step mark so any later step measures from this finish.
		lastStepTime = currentTime;
	}

	@Deprecated
	public void EventGameFree(int level) {
		// Reads country, IDs and the paying flag from services.GetUser() at call time; paying is
		// sent as 1 or 0.
		services.RecordInnerEvent(new AdsEvent("Game_Free").With("level", level).With("country", services.GetUser().GetUserCountry()).With("user_id", services.GetUser().GetUserID())
				.With("dev_id", services.GetUser().GetDeviceID()).With("paying", services.GetUser().GetUserIap() ? 1 : 0));
	}

	@Deprecated
	public void EventSdkInit(String name, String version, String appVersion) {
		services.RecordInnerEvent(new AdsEvent("SDK_Init").With("name", name).With("version", version).With("app_version", appVersion));
	}

	@Deprecated
	public void EventGameStarted() {
		services.RecordInnerEvent(new AdsEvent("Start_game"));
	}

	@Deprecated
	public void EventIntro(String type) {
		services.RecordInnerEvent(new AdsEvent("Intro").With("type", type));
	}

	public void EventLevelUp(int level) {
		services.RecordInnerEvent(new AdsEvent("Levelup").With("level", level));
	}

	@Deprecated
	public void EventNoResource(String type, int amount, boolean result) {
		services.RecordInnerEvent(new AdsEvent("No_resources").With("res_name", type).With("amount", amount).With("result", result ? 1 : 0));
	}

	@Deprecated
	public void EventPurchase(String json, String data, String price, String currency, String product, int quantity, boolean status) {
		GILogger.d("Stats: EventPurchase: consider it's already validated");
		// This overload sends the purchase name as "unknown".
		sendPurchase(json, data, price, currency, product, quantity, status, "unknown");
	}

	/**
	 * Logs that the purchase is treated as validated and passes all arguments to sendPurchase
	 * unchanged.
	 */
	public void EventPurchase(String json, String data, String price, String currency, String product, int quantity, boolean status, String name) {
		GILogger.d("Stats: EventPurchase: consider it's already validated");
		sendPurchase(json, data, price, currency, product, quantity, status, name);
	}

	@Deprecated
	public void EventSmallBankWindowWithAmount(double amount, String result) {
		services.RecordInnerEvent(new AdsEvent("Mini_bank_hud").With("amount", amount).With("result", result));
	}

	/**
	 * The event goes out with zero durations before the timers reset, so it never reflects a
	 * previous loading run.
	 */
	public void EventStartLoading() {
		if (CheckIfFirst("startloading"))
			recordFirstLoadingStart();
		services.RecordInnerEvent(new AdsEvent("Start_loading").With("time_since_start", 0).With("time_since_prev", 0));
		// Both marks are reset, so the first step or finish after this measures the same interval
		// for both durations.
		loadStartTime = System.currentTimeMillis();
		lastStepTime = System.currentTimeMillis();
	}

	/**
	 * Reports the time since the loading start and since the previous step or start, then moves
	 * the step mark. For example, start at 1000 and steps at 1800 and 2600 give the second step
	 * time_since_start 1600 and time_since_prev 800.
	 */
	@Deprecated
	public void EventStepLoading(String step) {
		long currentTime = System.currentTimeMillis();
		services.RecordInnerEvent(new AdsEvent("Loading_step").With("step", step).With("time_since_start", currentTime - loadStartTime).With("time_since_prev", currentTime - lastStepTime));
		// Without this update, time_since_prev would grow from the loading start.
		lastStepTime = currentTime;
	}

	public void EventTutorialFinish() {
		// Does not reset tutorialStartTime, so a second finish still measures from the same start.
		services.RecordInnerEvent(new AdsEvent("Tutorial_finish").With("time_since_start", System.currentTimeMillis() - tutorialStartTime));
	}

	public void EventTutorialStart() {
		// The start time is stored before the event is built, so its time_since_start is zero or a
		// millisecond or so.
		tutorialStartTime = System.currentTimeMillis();
		services.RecordInnerEvent(new AdsEvent("Tutorial_start").With("time_since_start", System.currentTimeMillis() - tutorialStartTime));
	}

	public void EventTutorialStep(String step) {
		services.RecordInnerEvent(new AdsEvent("Tutorial_step").With("step", step).With("time_since_start", System.currentTimeMillis() - tutorialStartTime));
	}

	/**
	 * Matches on the mSenderID field, whereas IsIntegrationActive matches on GetID(). Returns the
	 * first match, or null when none matches.
	 */
	public StatsSender GetSender(String id) {
		synchronized (senders) {
			for (StatsSender s : senders)
				if (s.mSenderID.equals(id))
					return s;
			return null;
		}
	}

	/**
	 * Returns a copy made under the lock. Callers can then iterate and call out to senders without
	 * holding the lock, and a registration during fan-out does not disturb the iteration.
	 */
	public List<StatsSender> GetSenders() {
		List<StatsSender> result = new LinkedList<StatsSender>();
		synchronized (senders) {
			for (StatsSender s : senders)
				result.add(s);
		}
		return result;
	}

	/**
	 * Copy of the early subset, taken under its own lock for the same reason as GetSenders.
	 */
	public List<StatsSender> GetSendersEarly() {
		List<StatsSender> result = new LinkedList<StatsSender>();
		synchronized (earlySenders) {
			for (StatsSender s : earlySenders)
				result.add(s);
		}
		return result;
	}

	public String GetUserID() {
		return userId;
	}

	/**
	 * Scans all senders, early ones included, comparing GetID() with the given id.
	 */
	public boolean IsIntegrationActive(String id) {
		synchronized (senders) {
			for (StatsSender s : senders)
				if (s.GetID().equals(id))
					return true;
			return false;
		}
	}

	/**
	 * Every NativePay event carries native=1; this one records the current implementation and the
	 * target version.
	 */
	public void NativePayInit(String current, String target) {
		services.RecordInnerEvent(new AdsEvent("gipay_init").With("implementation", current).With("version", target).With("native", 1));
	}

	public void NativePayPurchaseFailed(String id) {
		services.RecordInnerEvent(new AdsEvent("gipay_purchase_failed").With("sku", id).With("native", 1));
	}

	public void NativePayPurchaseNotReady(String id, String reason) {
		services.RecordInnerEvent(new AdsEvent("gipay_purchase_not_ready").With("sku", id).With("unready_reason", reason).With("native", 1));
	}

	public void NativePayPurchaseStarted(String id) {
		services.RecordInnerEvent(new AdsEvent("gipay_purchase_started").With("sku", id).With("native", 1));
	}

	public void NativePayPurchaseSucceeded(String id) {
		services.RecordInnerEvent(new AdsEvent("gipay_purchase_succeeded").With("sku", id).With("native", 1));
	}

	public void NativePayPurchaseUnavailable(String id) {
		services.RecordInnerEvent(new AdsEvent("gipay_purchase_unavailable_sku").With("sku", id).With("native", 1));
	}

	public void NativePayValidationFailed(String id, String reason) {
		// The reason text is sent under the "status" key, unlike NativePayPurchaseNotReady, which
		// uses "unready_reason".
		services.RecordInnerEvent(new AdsEvent("gipay_validation_failed").With("sku", id).With("status", reason).With("native", 1));
	}

	public void NativePayValidationStarted(String id) {
		services.RecordInnerEvent(new AdsEvent("gipay_validation_started").With("sku", id).With("native", 1));
	}

	public void NativePayValidationSucceeded(String id) {
		services.RecordInnerEvent(new AdsEvent("gipay_validation_succeeded").With("sku", id).With("native", 1));
	}

	/**
	 * Same fan-out as the other auction and ad callbacks: log, snapshot the senders, and call each
	 * with userId and a fresh GetConnectionState() for that sender.
	 */
	public void OnAuctionCompleted(String baseZoneId, String placementId, String type, String adapter, float price) {
		GILogger.d("--- OnAuctionCompleted: " + baseZoneId + " / " + type + " / " + adapter + " / " + price);
		for (StatsSender s : GetSenders())
			s.OnAuctionCompleted(userId, services.GetConnectionState(), baseZoneId, placementId, type, adapter, price);
	}

	public void OnAuctionFailed(String baseZoneId, String placementId, String type) {
		GILogger.d("--- OnAuctionFailed: " + baseZoneId + " / " + type);
		for (StatsSender s : GetSenders())
			s.OnAuctionFailed(userId, services.GetConnectionState(), baseZoneId, placementId, type);
	}

	public void OnAuctionStarted(String baseZoneId, String placementId, String type) {
		GILogger.d("--- OnAuctionStarted: " + baseZoneId + " / " + type);
		for (StatsSender s : GetSenders())
			s.OnAuctionStarted(userId, services.GetConnectionState(), baseZoneId, placementId, type);
	}

	public void OnAuctionTimedout(String baseZoneId, String placementId, String type) {
		GILogger.d("--- OnAuctionTimedout: " + baseZoneId + " / " + type);
		for (StatsSender s : GetSenders())
			s.OnAuctionTimedout(userId, services.GetConnectionState(), baseZoneId, placementId, type);
	}

	public void OnBidderFailed(String baseZoneId, String placementId, String adapter) {
		GILogger.d("--- OnBidderFailed: " + baseZoneId + " / " + placementId + " / " + adapter);
		for (StatsSender s : GetSenders())
			s.OnBidderFailed(userId, services.GetConnectionState(), baseZoneId, placementId, adapter);
	}

	/**
	 * Install is recorded only on the first launch and always before App_launch, which is recorded
	 * on every call.
	 */
	public void OnCreate() {
		if (CheckIfFirst("install"))
			recordInstall();
		recordAppLaunch();
	}

	public void OnImpressionConfirm(String zoneId, String placementId, String type, String admob, int price) {
		GILogger.d("--- OnImpressionConfirm: " + zoneId + " / " + placementId + " / " + type + " / " + admob + " / " + price);
		for (StatsSender s : GetSenders())
			s.OnImpressionConfirm(userId, services.GetConnectionState(), zoneId, placementId, type, admob, price);
	}

	/**
	 * Passes the AF ID from the user object and the SDK version along with userId and the
	 * connection state.
	 */
	public void OnInit() {
		GILogger.d("--- OnInit");
		for (StatsSender s : GetSenders())
			s.OnInit(userId, services.GetUser().GetAFID(), services.GetConnectionState(), services.GetSDKVersion());
	}

	/**
	 * Unlike most callbacks, this one and OnLogGIResult, OnPause and OnResume do not pass userId.
	 */
	public void OnInitAds(String provider) {
		GILogger.d("--- OnInitAds: " + provider);
		for (StatsSender s : GetSenders())
			s.OnInitAds(services.GetConnectionState(), provider);
	}

	public void OnInsentiveShown(String placement, String type) {
		GILogger.d("--- OnInsentiveShown: " + placement + " / " + type);
		for (StatsSender s : GetSenders())
			s.OnInsentiveShown(userId, services.GetConnectionState(), placement, type);
	}

	public void OnItemUsed(String id) {
		GILogger.d("--- OnItemUsed: " + id);
		for (StatsSender s : GetSenders())
			s.OnItemUsed(userId, services.GetConnectionState(), id);
	}

	public void OnLogGIResult(int unlockResult, int pageIndex, int bannerRule, int bannersResult, int precachedAdsCount, int consideredPrefetchIndex) {
		GILogger.d("--- OnLogGIResult: " + unlockResult + " / " + pageIndex + " / " + bannerRule + " / " + bannersResult + " / " + precachedAdsCount + " / " + consideredPrefetchIndex);
		for (StatsSender s : GetSenders())
			s.OnLogGIResult(services.GetConnectionState(), unlockResult, pageIndex, bannerRule, bannersResult, precachedAdsCount, consideredPrefetchIndex);
	}

	public void OnPause() {
		GILogger.d("--- OnPause");
		for (StatsSender s : GetSenders())
			s.OnPause(services.GetConnectionState());
	}

	public void OnPrerollPlayed(String placement) {
		GILogger.d("--- OnPrerollPlayed: " + placement);
		for (StatsSender s : GetSenders())
			s.OnPrerollPlayed(userId, services.GetConnectionState(), placement);
	}

	public void OnRequestVideo(String placementId, String zoneId, AdsRequestPersonalizedEnum personalized) {
		GILogger.d("--- OnRequestVideo: " + placementId + " / " + zoneId + ", personalized = " + personalized);
		for (StatsSender s : GetSenders())
			s.OnRequestVideo(userId, services.GetConnectionState(), placementId, zoneId, personalized);
	}

	public void OnRequestVideoCompleted(String baseZoneId, String placementId, String adapter, String adUnitId, AdsRequestPersonalizedEnum personalized) {
		GILogger.d("--- OnRequestVideoCompleted: " + baseZoneId + " / " + placementId + " / " + adapter + " / " + adUnitId + ", personalized = " + personalized);
		for (StatsSender s : GetSenders())
			s.OnRequestVideoCompleted(userId, services.GetConnectionState(), baseZoneId, placementId, adapter, adUnitId, personalized);
	}

	public void OnRequestVideoFailed(String baseZoneId, String placementId, String type, String admob, String platform, AdsRequestPersonalizedEnum personalized) {
		GILogger.d("--- OnRequestVideoFailed: " + baseZoneId + " / " + placementId + " / " + admob + " / " + platform + ", personalized = " + personalized);
		for (StatsSender s : GetSenders())
			s.OnRequestVideoFailed(userId, services.GetConnectionState(), baseZoneId, placementId, type, admob, platform, personalized);
	}

	public void OnResume() {
		GILogger.d("--- OnResume");
		for (StatsSender s : GetSenders())
			s.OnResume(services.GetConnectionState());
	}

	/**
	 * Forwards the settings-changed notice to every registered sender with no arguments and no
	 * logging.
	 */
	public void OnSettingsUpdated() {
		for (StatsSender s : GetSenders())
			s.OnSettingsUpdated();
	}

	public void OnSlotOnScreen(String zoneId, String placementId, String type, boolean first, boolean preroll, boolean incentized) {
		// The log line omits incentized, but senders still receive it.
		GILogger.d("--- OnSlotOnScreen: " + zoneId + " / " + placementId + " / " + type + " / " + first + " / " + preroll);
		for (StatsSender s : GetSenders())
			s.OnSlotOnScreen(userId, services.GetConnectionState(), zoneId, placementId, type, first, preroll, incentized);
	}

	public void OnVideoFinished(String zoneId, String placementId, String type, boolean preroll, boolean incentized, String admob, String platform, String event, String ts) {
		GILogger.d("--- OnVideoFinished: " + placementId + " / " + type + " / " + preroll + " / " + incentized + " / " + admob + " / " + platform + " / " + event + " / " + ts);
		for (StatsSender s : GetSenders())
			s.OnVideoFinished(userId, services.GetConnectionState(), zoneId, placementId, type, preroll, incentized, admob, platform, event, ts);
	}

	public void OnVideoStarted(String zoneId, String placementId, String type, String admob, String platform, String event) {
		GILogger.d("--- OnVideoStarted: " + placementId + " / " + type + " / " + admob + " / " + platform + " / " + event);
		for (StatsSender s : GetSenders())
			s.OnVideoStarted(userId, services.GetConnectionState(), zoneId, placementId, type, admob, platform, event);
	}

	/**
	 * Sends to every sender through SendEventFiltered, raising an alert first if the event has an
	 * empty prefix; the event is sent even then.
	 */
	public void SendEvent(AdsEvent event) {
		sendToSenders(event, true);
	}

	/**
	 * Sends the event returned by SetPrefix("c") through SendEvent, with its prefix check.
	 */
	@Deprecated
	public void SendEventCustom(AdsEvent event) {
		GILogger.d("--- Sending custom event with additional prefix: " + event.mEventName);
		SendEvent(event.SetPrefix("c"));
	}

	/**
	 * Same delivery as SendEvent but skips the prefix check.
	 */
	public void SendEventLegacy(AdsEvent event) {
		sendToSenders(event, false);
	}

	/**
	 * Calls SendEvent, not SendEventFiltered, on each sender whose GetID() is in senderList; other
	 * senders get nothing. For example, a list holding SENDER_FB reaches only senders with that
	 * ID.
	 */
	public void SendEventTo(AdsEvent event, String[] senderList) {
		GILogger.d("--- Sending unfiltered event: " + event.mEventName + " to " + Arrays.toString(senderList));
		for (StatsSender s : GetSenders())
			if (Contains(senderList, s.GetID()))
				s.SendEvent(userId, event);
	}

	/**
	 * Delivers a queued event to every sender except the early ones, which WithEarlySender already
	 * gave the delayed events. For example, with senders A, B and C and early sender B, only A and
	 * C receive it.
	 */
	public void SendQueued(AdsEvent event) {
		GILogger.d("--- Sending queued event: " + event.mEventName);
		List<StatsSender> all = GetSenders();
		List<StatsSender> early = GetSendersEarly();
		boolean skip;
		for (StatsSender t : all) {
			skip = false;
			for (StatsSender tt : early)
				if (t == tt) {
					skip = true;
					GILogger.d("Consider event '" + event.mEventName + "' already send for early sender: " + tt.mSenderID);
					break;
				}
			if (!skip)
				t.SendEventFiltered(userId, event);
		}
	}

	/**
	 * Passes services.GetUser().GetUserID() to senders, not this class's userId field.
	 */
	public void SetAFID(String id) {
		GILogger.d("Stats.SetAFID: " + id);
		for (StatsSender s : GetSenders())
			s.OnAFIDSet(services.GetUser().GetUserID(), id);
	}

	/**
	 * Stores the ID first, so the callbacks and any later event carry the new value, then notifies
	 * senders along with the current AF ID.
	 */
	public void SetUserID(String name) {
		userId = name;
		GILogger.d("Stats.SetUserID: " + userId);
		for (StatsSender s : GetSenders())
			s.OnUserIDSet(userId, services.GetUser().GetAFID());
	}

	/**
	 * Runs the basic events in the order the timers require: loading start before finish, tutorial
	 * start before steps and finish. It goes through the real recording paths, including
	 * sendPurchase and CheckIfFirst. On a fresh install it therefore stores the loading and
	 * purchase first-time markers, and those first-time events will not fire again.
	 */
	public void TestAllBasicGameEvents() {
		GILogger.d("-------------------------------------------");
		GILogger.d("TestAllBasicGameEvents: started");
		EventStartLoading();
		EventFinishLoading();
		EventTutorialStart();
		EventTutorialStep("step1");
		EventTutorialStep("step2");
		EventTutorialStep("test_step");
		EventTutorialStep("step3");
		EventTutorialStep("step4");
		EventTutorialFinish();
		EventLevelUp(10);
		// The sample purchase goes through the eight-argument overload, so sender OnPurchase
		// callbacks and the Purchase inner event both fire.
		EventPurchase(
				"{" +
					"\"orderId\":\"GPA.3321-3016-4194-01555\"," +
					"\"packageName\":\"com.gameinsight.crtd\"," +
					"\"productId\":\"com.elravo.crtd.herotoken1\"," +
					"\"purchaseTime\":1527778543608," +
					"\"purchaseState\":0," +
					"\"developerPayload\":\"OFFER_REQUEST_5_298_1_499{\\\"gold\\\":530,\\\"nectar\\\":590,\\\"ore\\\":0,\\\"crystals\\\":170,\\\"xp\\\":0,\\\"level\\\":1,\\\"p_level\\\":8}\"," +
					"\"purchaseToken\":\"aojdgobmpohkhocajlofdpon.AO-J1OxNLA02Iwuw8JQnDbn8ByiPw9uyI5G4Nke4l8yOQyQolfH8qOkOPMm-fACbpT-76bzOjcwXipJr2RnODui3eL6KKl16fdsqWR4OLTHqE9tSKPHRYUYQHU6qnutV_CoWEl5PIwp287sVCL27uAuYYDUeFxbAbA\"" +
				"}",
				"cGhBPNmejQ6VegYNmA4jPxvYDDIh+YxtaAevh44gDlYMQX0kXFfzbiUVNd9ltUxLFWLYNcO7NCIgzIkIeLtQsSznvIw2G0z0XAPwve1gD6QVzQbcvnZcxkMfw4lhE/kvw2vi6mo7WtXpI0idSCQtoXTFUvVgbQTU5uki9DeVBStsX06pgRzJGt5aLw77iNyzz1sA3+1YkOqFnajdM9MNmlnTqPl7bQv97K3Kc1pRdZ5YCOT5/P1xmwB+FDhgwBum/xeV0TEwnikVU2pqHYjYnqFw7QCOfg95MqNFvzdFPZMFE31o868W+mR6+4p28vWs3+ivV2BkAOvy3oBS+681Eg==",
				"4.99", "USD", "com.elravo.crtd.herotoken1", 1, true, "com.elravo.crtd.herotoken1");

		// Each test event goes through RecordCustomEvent after one builder call adds network,
		// advertising ID or device ID info.
		services.RecordCustomEvent(new AdsEvent("test_event_with_ip_attribute").AddNetworkInfo());
		services.RecordCustomEvent(new AdsEvent("test_event_with_advertising_id").AddAdvertisingIDInfo());
		services.RecordCustomEvent(new AdsEvent("test_event_with_device_id").AddDeviceIDInfo());

		GILogger.d("TestAllBasicGameEvents: finished");
		GILogger.d("-------------------------------------------");
	}

	/**
	 * Registers the sender in both lists, locking senders and then earlySenders, always in that
	 * order. It then replays, outside the locks, every event services still holds as delayed to
	 * this sender alone, with the prefix check on. Unlike the Activate methods, it does not check
	 * for duplicates.
	 */
	public Stats WithEarlySender(StatsSender sender) {
		synchronized (senders) {
			GILogger.d("Stats: WithEarlySender (events won't be delayed until settings): " + sender.mSenderID);
			senders.add(sender);
			synchronized (earlySenders) {
				earlySenders.add(sender);
			}
		}
		// Replays each event returned by GetDelayedEvents and does not clear that list.
		List<AdsEvent> delayedEvents = services.GetDelayedEvents();
		if (!delayedEvents.isEmpty()) {
			GILogger.d("Stats: WithEarlySender: sending " + delayedEvents.size() + " delayed events to early sender: " + sender.GetID());
			List<StatsSender> senderList = new LinkedList<StatsSender>();
			senderList.add(sender);
			for (AdsEvent e : delayedEvents) {
				sendToGivenSenders(e, true, senderList);
			}
		}
		return this;
	}

	/**
	 * Adds only to the main list, so delayed events are not replayed; such a sender gets them
	 * later through SendQueued. Returns this so registrations can be chained.
	 */
	public Stats WithSender(StatsSender sender) {
		synchronized (senders) {
			GILogger.d("Stats: WithSender: " + sender.mSenderID);
			senders.add(sender);
		}
		return this;
	}

	protected void recordFirstLoadingFinish() {
		services.RecordInnerEvent(new AdsEvent("First_loading_finish"));
	}

	protected void recordFirstLoadingStart() {
		services.RecordInnerEvent(new AdsEvent("First_loading_start"));
	}

	/**
	 * Only sendPurchase calls this, and only the first time its CheckIfFirst("purchase") returns
	 * true.
	 */
	protected void recordFirstPurchase() {
		services.RecordInnerEvent(new AdsEvent("af_firstbuy"));
	}

	protected void recordInstall() {
		services.RecordInnerEvent(new AdsEvent("Install"));
	}

	protected void recordAppLaunch() {
		services.RecordInnerEvent(new AdsEvent("App_launch"));
	}

	/**
	 * Derives the sandbox label from the raw purchase JSON, notifies each sender's OnPurchase,
	 * records a Purchase inner event, and then records the first purchase once.
	 */
	private void sendPurchase(String s, String data, String price, String currency, String bundle, int quantity, boolean status, String finalName) {
		GILogger.d("--- Sending purchase event");
		List<StatsSender> senders = GetSenders();
		// Remains "unknown" when the JSON has no sandbox key or cannot be parsed; otherwise it
		// becomes "true" or "false".
		String sandbox = "unknown";
		try {
			JSONObject responseJson = new JSONObject(s);
			if (responseJson.has("sandbox")) {
				sandbox = responseJson.getBoolean("sandbox") ? "true" : "false";
			}
		} catch (Exception e) {
			GILogger.e("EventPurchaseValidated: Failed to get sandbox flag from full response JSON string: " + e.getMessage());
		}
		// Senders get the raw price string; only the inner event below gets the parsed number.
		for (StatsSender t : senders)
			t.OnPurchase(userId, s, data, price, currency, bundle, quantity, status, sandbox);
		// A price such as "4.99" becomes 4.99. A price that does not parse leaves 0.0 and logs an
		// error, and the event is still recorded.
		double priceDouble = 0.0;
		try {
			priceDouble = Double.parseDouble(price);
		} catch (Exception e) {
			GILogger.e("EventPurchaseValidated: Failed to get parse price string ('" + price + "'): " + e.getMessage());
		}
		services.RecordInnerEvent(new AdsEvent("Purchase").With("price", priceDouble).With("currency", currency).With("sku", bundle).With("amount", quantity).With("validated", status).With("name", finalName).With("sandbox", sandbox));

		// Checked after the Purchase event, so af_firstbuy always follows the first Purchase
		// event.
		if (CheckIfFirst("purchase"))
			recordFirstPurchase();
	}

	/**
	 * Uses a snapshot, so senders added while sending do not get this event.
	 */
	private void sendToSenders(AdsEvent event, boolean checkPrefix) {
		List<StatsSender> senders = GetSenders();
		sendToGivenSenders(event, checkPrefix, senders);
	}

	/**
	 * Shared by SendEvent, SendEventLegacy and the early-sender replay; each sender applies its
	 * own filtering in SendEventFiltered.
	 */
	private void sendToGivenSenders(AdsEvent event, boolean checkPrefix, List<StatsSender> senders) {
		GILogger.d("--- Sending custom event " + (checkPrefix ? "" : "(legacy, no prefix check)") + ": " + event.mEventName + ", senders amount: " + (senders != null ? senders.size() : "null"));

		// Only alerts; delivery below continues even without a prefix.
		if (checkPrefix && event.mPrefix.isEmpty())
			services.AlertError("Stats.SendEvent() is called directly without event's prefix", "stats_send_event_prefix");

		for (StatsSender t : senders)
			t.SendEventFiltered(userId, event);
	}
}
