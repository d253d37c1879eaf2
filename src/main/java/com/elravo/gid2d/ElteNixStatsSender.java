/*
 * Translates stats callbacks into ElteNix SDK calls. The constructor initialises the SDK with the
 * given keys, pushes the current user ID and level, and restores a stored tutorial counter.
 * SendEvent maps level-up and tutorial events to their own SDK calls and sends every other event
 * as a custom event carrying its metrics and attributes. OnPurchase reads the order and product
 * from the purchase data's JSON, and user changes reach the SDK through refreshUserData. The state
 * shared between calls is the owning service and the tutorial step count, which is written back to
 * the "tut_step" setting after each increment.
 */
package com.elravo.gid2d;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.utils.log.LogLevel;
import com.elravo.giservices.User;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.stats.StatsSender;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

/**
 * Forwards stats events to ElteNix. Only purchases, user ID changes, level-ups, tutorial events
 * and other named events are forwarded. All other callbacks are no-ops.
 */
public class ElteNixStatsSender extends StatsSender {
	
	/**
	 * Owning service; its GIServices instance supplies the Android context, the settings store and
	 * the current User.
	 */
	private GID2DService gidService;
	/**
	 * Count of Tutorial_step events seen so far; it carries over between runs through the
	 * "tut_step" setting.
	 */
	private int tutorialStep;

	public ElteNixStatsSender(GID2DService sv, String apiKey, String secretKey) {
		super(Stats.SENDER_D2D);
		gidService = sv;
		
		CreateFilter(gidService.GetServices(), "d2d_filter");
		
		// SDK errors are swallowed, so the sender is still built and registered even if ElteNix
		// fails to initialise.
		try {
			
	    	// Info-level SDK logging is switched on only when the shared debug flag is set;
	    	// otherwise the SDK keeps its own level.
	    	if (GISettings.mDebugLogging) {
	    		ElteNix.setLogLevel(LogLevel.Info);
	    	}
			
            ElteNix.init(gidService.GetServices().GetContext(), apiKey, secretKey);
            // Sends the user ID and level already known at start-up, so the SDK has them before
            // any event arrives.
            refreshUserData();
        }
		catch (Exception e) {}
		
		GILogger.d("d2d inited and tracking started, SDK version: " + ElteNix.getSdkVersion());
		
		// The stored long is narrowed to int, and the default is 0, so on a first run the first
		// Tutorial_step is reported as 1; with a stored 3, the next step is reported as 4.
		tutorialStep = (int) gidService.GetServices().GetSettingLong("tut_step", 0L);		
	}

	@Override
	public void Flush() {
		
		try {
			GILogger.d("flushing d2d events");
			ElteNix.sendBufferedEvents();
		}
		catch (Exception e) {}
	}

	@Override
	public void OnInit(String expId, String testId, int bucketId, String platform) {

	}

	@Override
	public void OnInitAds(int mainVersion, String conversionKey) {

	}

	@Override
	public void OnLogGIResult(int tt, int nd, int cc, int uid, int nss, int nur, int nns) {

	}

	@Override
	public void OnRequestVideo(String network, int cachedForMs, String auctionId, String placement, AdsRequestPersonalizedEnum adTarget) {

	}

	@Override
	public void OnRequestVideoCompleted(String network, int requestTimeMs, String adId, String auctionId, String price, String placement, AdsRequestPersonalizedEnum adTarget) {

	}

	@Override
	public void OnRequestVideoFailed(String network, int requestTimeMs, String auctionId, String placement, String error, String errorStatus, String errorObject, AdsRequestPersonalizedEnum adTarget) {

	}

	@Override
	public void OnSlotOnScreen(String network, int requestTimeMs, String adId, String price, String placement, boolean fullscreen, boolean videoAd, boolean completeView) {
		
	}


	@Override
	public void OnVideoFinished(String network, int watchTimeMs, String placement, String adId, String price, boolean advCompleted, boolean closeBtn, String reason, String finishTime, String displayTime, String info) {

	}

	@Override
	public void OnVideoStarted(String network, int requestTimeMs, String deform, String placement, String adId, String price, String finishTime, String displayTime) {

	}

	@Override
	public void OnPause(int sessionDuration) {

	}

	@Override
	public void OnResume(int pauseDuration) {

	}

	@Override
	public void OnPrerollPlayed(String round, int powerup, String showTime) {

	}

	@Override
	public void OnItemUsed(String name, int powerup, String showTime) {

	}

	@Override
	public void OnImpressionConfirm(String network, int watchTimeMs, String adId, String round, String price, String error, int powerups) {

	}
	
	@Override
	public void OnPurchase(String type, String data, String signature,
			String price, String fullPrice, String error, int itemIndex, boolean isFreeTrial,
			String xtra) {
    	try {
    		// Missing orderId or productId fields become empty strings; data that is not valid
    		// JSON throws here, and the outer catch then drops the purchase without reporting it.
    		JSONObject json = new JSONObject(data);
    		String orderId = json.optString("orderId", "");
    		String productId = json.optString("productId", "");
    		
        	// A price that is null or not a plain number, such as "$0.99", leaves fprice at 0, and
        	// the purchase is still reported with fullPrice passed through unchanged.
        	float fprice = 0;
        	try {
        		fprice = Float.parseFloat(price);
        	}
        	catch (Exception e) {}
        	
    		GILogger.d("Purchase to d2d: "+orderId+" "+productId+" "+fprice+" "+fullPrice);
    		
        	ElteNix.realPayment(orderId, fprice, productId, fullPrice);
    	}
    	catch (Exception e) {}
	}

	@Override
	public void OnUserIDSet(String userID, String prevID) {
		
		// Both IDs passed in are ignored; the current ID is read back from the User object.
		refreshUserData();
	}

	@Override
	public void OnBidderFailed(String bidder, int timeMs, String imp, String error, String xtra) {

	}

	@Override
	public void OnAFIDSet(String afid, String afidType) {

	}

	@Override
	public void OnAuctionStarted(String auction, int timeMs, String imps, String placement, String id) {

	}

	@Override
	public void OnAuctionTimedout(String auction, int timeMs, String bids, String placement, String id) {

	}

	@Override
	public void OnAuctionCompleted(String auction, int timeMs, String bids, String placement, String id, String impression, float cpm) {

	}

	@Override
	public void OnAuctionFailed(String auction, int timeMs, String placement, String error, String success) {

	}

	@Override
	public void OnInsentiveShown(String auction, int networkPriorityIndex, String timeMs, String xtra) {

	}

	@Override
	public void SendEvent(String eventName, AdsEvent event) {

		// Names are matched exactly and case-sensitively; each remapped case returns early, so it
		// is never also sent as a custom event.
		if (event.mEventName.equals("Levelup")) {
			
            int level = (int)event.GetMetric("level");
            
            GILogger.d("d2d remapped levelup "+level);
            
            ElteNix.levelUp(level);
			
			return;
		}
		
		if (event.mEventName.equals("Tutorial_start")) {
			
			GILogger.d("d2d remapped tutorial start");
			
            // Start and finish use the sentinel steps -1 and -2, which can't collide with the
            // positive counts reported by Tutorial_step.
            ElteNix.tutorialCompleted(-1);
			
			return;
		}

		if (event.mEventName.equals("Tutorial_step")) {
			
			// The counter is incremented before it is reported, so steps count from 1; neither
			// Tutorial_start nor Tutorial_finish resets it.
			tutorialStep++;
			
			GILogger.d("d2d remapped tutorial step: "+tutorialStep);
			
            ElteNix.tutorialCompleted(tutorialStep);
            
            // Saved after every step, so a restart continues the count from the constructor's
            // reload instead of starting again at 1.
            gidService.GetServices().SetSetting("tut_step", tutorialStep);
            
			return;
		}
		
		if (event.mEventName.equals("Tutorial_finish")) {
			
			GILogger.d("d2d remapped tutorial end");
			
            ElteNix.tutorialCompleted(-2);
			
			return;
		}
		
        GILogger.d("Sending event "+event.mEventName+" to d2d");
		
        // Metrics go in as doubles and attributes as strings, each under its own name.
        CustomEventParams dparams = new CustomEventParams();
        
        for (AdsEvent.Metric metric : event.mMetrics) {
        	
        	dparams.putDouble(metric.mName, metric.mValue);
        }

        for (AdsEvent.Attribute attribute : event.mAttributes) {
        	
        	dparams.putString(attribute.mName, attribute.mValue);
        }
        
        ElteNix.customEvent(event.mEventName, dparams);
	}

	/**
	 * Public so that GID2DService.OnUserUpdated can call it; a level that was never set is read as
	 * 0, and any exception is swallowed so callers never see a failure.
	 */
	public void refreshUserData() {
		
		try {
			ElteNix.setUserId(gidService.GetServices().GetUser().GetUserID());
			ElteNix.setCurrentLevel(gidService.GetServices().GetUser().GetCustomPropertyInt(User.PROPERTY_USER_LEVEL));
		}
		catch (Exception e) {}
	}
}
