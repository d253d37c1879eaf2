/*
 * Connects GIServices statistics and billing to the AppsFlyer SDK. The constructor initialises
 * AppsFlyer with the conversion adapter and starts tracking. SendEvent forwards Stats events as
 * AppsFlyer in-app events. OnPurchase either passes the receipt to AppsFlyer's validate-and-track
 * call or sends an unvalidated af_purchase event through SendEvent. Validate serves
 * GIPurchaseValidator callers and reports back through a per-call listener adapter, and purchases
 * made through Amazon, Samsung or Huawei payments skip AppsFlyer validation.
 */
package com.elravo.gitraf.facebook;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.elravo.giservices.billing.GIPurchaseValidator;
import com.elravo.giservices.billing.GIPurchaseValidatorListener;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.stats.StatsSender;
import com.elravo.giservices.utils.GILogger;
import com.elravo.gitraf.GITraf;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerStatsSender extends StatsSender implements GIPurchaseValidator {
    GITraf traf;
    /**
     * Application context used by the trackEvent and validation calls made after construction.
     */
    private Context context;

    /**
     * Requires GIServices to expose an application and an activity. The library UID is pushed into
     * GIServices first, and the customer user ID is applied between init and startTracking, so it
     * is already set when tracking starts.
     */
    public AppsFlyerStatsSender(GITraf tr, String AF_ID, String user_id) {
        super(Stats.SENDER_AF);
        traf = tr;

        Application app = traf.GetServices().GetApplication();

        context = app.getApplicationContext();

        traf.GetServices().WithAFID(AppsFlyerLib.getInstance().getAppsFlyerUID(app));

        CreateFilter(traf.GetServices(), "af_filter");

        // An empty or null ID only raises an alert, and setup continues with it.
        checkAppId(AF_ID);

        if (GISettings.mDebugLogging) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        AppsFlyerLib.getInstance().setCollectIMEI(false);

        AppsFlyerLib.getInstance().init(AF_ID, new AppsFlyerConversionAdapter(this), context);
        applyCustomerUserId(user_id);

        AppsFlyerLib.getInstance().startTracking(traf.GetServices().GetActivity(), AF_ID);
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(10);
        GILogger.d("Traf inited and tracking started, SDK version: " + AppsFlyerLib.getInstance().getSdkVersion());
    }

    @Override
    public void OnUserIDSet(String app_id, String userID) {
        applyCustomerUserId(app_id);
    }

    @Override
    public void SendEvent(String user_id, AdsEvent event) {
        GILogger.d("Sending event " + event.mEventName + " to Appsflyer");
        Map<String, Object> eventValue = new HashMap<String, Object>();

        for (AdsEvent.Metric m : event.mMetrics) {
            eventValue.put(m.mName, m.mValue);
        }
        for (AdsEvent.Attribute a : event.mAttributes) {
            eventValue.put(a.mName, a.mValue);
        }

        AppsFlyerLib.getInstance().trackEvent(context, event.mEventName, eventValue);
        // A Tutorial_finish event is sent twice, the second time as af_tutorial_completion with
        // the same values.
        if (event.mEventName.equals("Tutorial_finish")) {
            AppsFlyerLib.getInstance().trackEvent(context, "af_tutorial_completion", eventValue);
        }
    }

    @Override
    public void Flush() {

    }

    @Override
    public void OnImpressionConfirm(String networkID, int sspID, String adUnit, String adType, String value, String token, int source) {
        
    }

    @Override
    public void OnInsentiveShown(String videoGUID, int sspID, String adUnit, String adType) {

    }

    @Override
    public void OnPrerollPlayed(String result, int sspID, String adType) {

    }

    @Override
    public void OnVideoStarted(String networkID, int sspID, String videoGUID, String adUnit, String adType, String adPlace, String testGroup, String providerID) {

    }

    @Override
    public void OnVideoFinished(String result, int sspID, String videoGUID, String adUnit, String adType, boolean errorShown, boolean cached, String failReason, String failError, String providerID, String testGroup) {

    }

    @Override
    public void OnSlotOnScreen(String networkID, int sspID, String adUnit, String adType, String videoGUID, boolean error, boolean cached, boolean display) {

    }

    @Override
    public void OnLogGIResult(int coins, int keys, int xp, int inappCoinsSpent, int inappKeysSpent, int timeMS, int errors) {

    }

    @Override
    public void OnInit(String token, String gaID, int period, String environment) {
        
    }

    @Override
    public void OnInitAds(int sspID, String adType) {

    }

    @Override
    public void OnAuctionStarted(String networkID, int sspID, String adUnit, String auctionResult, String auctionToken) {

    }

    @Override
    public void OnAuctionFailed(String networkID, int sspID, String adUnit, String adResponse, String impID) {

    }

    @Override
    public void OnAuctionCompleted(String networkID, int sspID, String adUnit, String adResponse, String auctionToken, String adWinURL, float price) {

    }

    @Override
    public void OnBidderFailed(String networkID, int sspID, String adUnit, String adType, String error) {

    }

    @Override
    public void OnAuctionTimedout(String networkID, int sspID, String adUnit, String adType, String error) {

    }

    @Override
    public void OnRequestVideoCompleted(String networkID, int sspID, String adUnit, String adType, String adResponse, String adWinURL, AdsRequestPersonalizedEnum personalized) {

    }

    @Override
    public void OnRequestVideoFailed(String networkID, int sspID, String adUnit, String adType, String error, String testGroup, String bannedCategory, AdsRequestPersonalizedEnum personalized) {

    }

    @Override
    public void OnRequestVideo(String networkID, int sspID, String adUnit, String adType, AdsRequestPersonalizedEnum personalized) {

    }

    @Override
    public void OnItemUsed(String itemID, int itemLevel, String currency) {
    }

    @Override
    public void OnPurchase(String itemID, String payload, String signature, String price, String currency, String type, int count, boolean realPurchase, String sandbox) {
        // validate starts from GITraf's switch, and the checks below can only turn it off, never
        // on.
        boolean validate = traf.GetAppsFlyerPurchaseValidation();
        GILogger.d("AF purchase - data: " + payload);
        GILogger.d("AF purchase - signature: " + signature);
        // Alternative payment stores cannot use this validation, so the switch is overridden after
        // an alert.
        if (validate && isAlternativeStore()) {
            traf.GetServices().AlertError("GIAppsFlyer: OnPurchase: trying to validate purchase for non Google Play platform"
                    , "giappsflyer_validation_non_gp");
            validate = false;
        }
        // Only a numeric revenue can be validated
        if (null != price && false == price.isEmpty()) {
            // Digits with at most one dot are accepted: "4.99", "5" and ".5" pass, while "4,99" or
            // "$4.99" fall to the unvalidated path. A null or empty price skips this check.
            if (false == price.matches("\\d*[.]?\\d*")) {
                traf.GetServices().AlertError("GIAppsFlyer: OnPurchase: trying to validate purchase for non Google Play platform"
                        , "giappsflyer_validation_non_gp");
                validate = false;
            }
        }

        if (validate) {
            String key = GISettings.PUBLIC_KEY;
            // Only a non-null empty key counts as empty. A null key is logged as not empty and
            // passed on as it is.
            boolean key_empty = (null != key && key.isEmpty());
            GILogger.d("AF purchase - will try to validate (GISettings.PUBLIC_KEY " + (key_empty ? "is empty)" : "is not empty)"));
            // The alert does not stop validation, and the request below still goes out with the
            // empty key.
            if (key_empty) {
                traf.GetServices().AlertError("GIAppsFlyer: billing key is empty so purchase event won't be tracked! Please settle up GISettings.PUBLIC_KEY!"
                        , "af_check_billing_key_error_dialog");
            }
            try {
                // When payload is the full purchase JSON, its embedded signature replaces the
                // incoming one, and signature and sandbox are removed before re-serializing. For
                // example, {"orderId":"a","signature":"s","sandbox":"1"} becomes {"orderId":"a"}
                // with signature "s".
                JSONObject json = new JSONObject(payload);
                if (true == json.has("signature")) {
                    signature = json.getString("signature");
                    json.remove("signature");
                } else {
                    GILogger.d("AF purchase - there's no signature field in full response, will use incoming one");
                }
                if (true == json.has("sandbox")) {
                    json.remove("sandbox");
                } else {
                    GILogger.d("AF purchase - there's no sandbox field in full response, nothing to remove");
                }

                payload = json.toString();
            } catch (Exception err) {
                GILogger.w("AF purchase - original signature/data extraction failed, will use incoming ones: " + err.getMessage());
            } // if json fails - probably we already have original signature and data => just validate

            GILogger.d("AF purchase - original signature will be used: " + signature);
            GILogger.d("AF purchase - original data will be used: " + payload);
            // This registers the log-only AppsFlyerValidationAdapter, so the outcome of this
            // validation is not reported back to GIServices.
            AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerValidationAdapter(this));
            AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(context
                    , key, signature, payload, price, currency, null);
        } else {
            GILogger.d("AF purchase - sending af_purchase directly with no validation: (revenue: " + price + " " + currency + ")");
            // af_validated carries realPurchase, not an AppsFlyer result. The event goes through
            // SendEvent, so its fields become the AppsFlyer event values.
            AdsEvent event = new AdsEvent("af_purchase")
                    .With("af_currency", currency)
                    .With("af_content_id", type)
                    .With("af_revenue", price)
                    .With("af_quantity", String.valueOf(count))
                    .With("af_validated", realPurchase ? "true" : "false")
                    .With("sandbox", sandbox);

            SendEvent(traf.GetServices().GetUser().GetUserID(), event);
        }


    }

    @Override
    public void OnResume(int sspID) {

    }

    @Override
    public void OnPause(int sspID) {
    }


    @Override
    public void OnAFIDSet(String userID, String afid) {
        try {
            Application app = traf.GetServices().GetApplication();
            String afid_internal = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
            if (false == afid_internal.equals(afid)) {
                traf.GetServices().AlertError("GIAppsFlyer: AFID passed doesn't match AFID inside library: " + afid + " VS " + afid_internal
                        , "af_check_afid_match_error_dialog");
            }
        } catch (Exception e) {
            GILogger.e("GIAppsFlyer: OnAFIDSet can't be executed because of exception: " + e.getMessage());
        }
    }

    private void checkAppId(String AF_ID) {
        if (null == AF_ID || AF_ID.isEmpty()) {
            traf.GetServices().AlertError("Trying to init AF with an empty ID"
                    , "af_check_id_error_dialog");
        }
    }

    private void applyCustomerUserId(String customer_user_id) {
        // Null or empty IDs are ignored, so an existing customer user ID is kept, not cleared.
        if (null == customer_user_id || customer_user_id.length() == 0) {
            return;
        }

        AppsFlyerLib.getInstance().setCustomerUserId(customer_user_id);
        GILogger.d("AF SetCustomerUserID: " + customer_user_id);
    }

    @Override
    public void Validate(String data, String signature, String amount, String currency, final GIPurchaseValidatorListener purchaseListener) {
        // On an alternative store, the listener is told the purchase is validated after the alert,
        // without contacting AppsFlyer. Otherwise a fresh adapter bound to purchaseListener is
        // registered before the request, so the result reaches that listener.
        GILogger.d("AF purchase - validating");
        if (isAlternativeStore()) {
            traf.GetServices().AlertError("GIAppsFlyer: Validate: trying to validate purchase for non Google Play platform"
                    , "giappsflyer_validation_non_gp");
            purchaseListener.OnPurchaseValidated();
            return;
        }
        AppsFlyerLib.getInstance().registerValidatorListener(
                context
                , new AppsFlyerPurchaseValidationAdapter(this, purchaseListener)
        );

        AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(context
                , GISettings.PUBLIC_KEY, signature, data, amount, currency, null);
    }

    public boolean isAlternativeStore() {
        // True when any of the Amazon, Samsung or Huawei payment integrations is active. It is
        // read by GITraf and on each purchase or validation.
        return traf.GetServices().IsPayActive("Amazon") || traf.GetServices().IsPayActive("Samsung") || traf.GetServices().IsPayActive("Huawei");
    }
}
