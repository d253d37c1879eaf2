/*
 * Connects the AppsFlyer and Facebook statistics senders to GIServices and holds the
 * purchase-validation switch they read. Init creates both senders and registers them on the shared
 * Stats object. It also compares the user ID with the one GIServices already holds and raises
 * AlertError when setup looks inconsistent. Every GIService callback overridden here is empty, so
 * the service acts only through Init and its senders. Init must run before
 * SetAppsFlyerPurchaseValidation(true), because sSender is null until then.
 */
package com.elravo.gitraf;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giservices.GIService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GILogger;
import com.elravo.gitraf.facebook.AppsFlyerStatsSender;
import com.elravo.gitraf.facebook.FacebookStatsSender;

import java.util.Map;

import org.json.JSONObject;

public class GITraf implements GIService {
    GIServices sGIServices;
    /**
     * Null until Init runs. SetAppsFlyerPurchaseValidation dereferences it when enabling.
     */
    AppsFlyerStatsSender sSender = null;
    /**
     * Starts true. AppsFlyerStatsSender.OnPurchase reads it to choose between validated and direct
     * purchase tracking.
     */
    private boolean sValidatePurchase = true;

    public GITraf(GIServices services) {
        GILogger.d("Created traf service");
        sGIServices = services;
    }

    public boolean GetAppsFlyerPurchaseValidation() {
        return sValidatePurchase;
    }

    /**
     * This and the other empty overrides take no action. The senders registered in Init do this
     * service's work.
     */
    @Override
    public void IncomingEvent(AdsEvent event) {

    }

    @Override
    public void LoadingEnabled(boolean enabled) {

    }

    @Override
    public void OnSettingsUpdated() {

    }

    @Override
    public void OnPause(Activity activity) {
    }

    @Override
    public void OnPrerollEnabled(String result) {

    }

    @Override
    public void OnResume(Activity activity) {

    }

    @Override
    public void OnEventSent(String type, AdsEvent event) {

    }

    @Override
    public void OnNewSession() {

    }

    @Override
    public void SetDaysSinceInstall(int days) {

    }

    @Override
    public void SetUserCountry(String country) {

    }

    @Override
    public void SetUserOrganic(boolean organic) {

    }

    @Override
    public void SetUserIap(boolean iap) {

    }

    @Override
    public void SetUserID(String userID) {

    }

    @Override
    public void SetAFID(String userID) {

    }

    @Override
    public void OnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public GIServices GetServices() {
        return sGIServices;
    }

    /**
     * afid goes to AppsFlyerStatsSender, which uses it for both init and startTracking.
     */
    public void Init(String afid, String user_id) {
        GILogger.d("Initing traf with AppsFlyerID " + afid + " / (customer user ID) " + user_id);

        // Cases: a Stats ID of "" with user_id "u1" only warns. A Stats ID of "abc" with user_id
        // "" or "u1" raises AlertError. Equal IDs, including both empty, pass silently. A null
        // user_id throws here.
        String userID = GetServices().GetStats().GetUserID();
        if (userID.isEmpty() && !user_id.isEmpty()) {
            GILogger.w("GITraf: initializing with UserID '" + user_id + "' while there was no call to GIServices.WithUser(id)");
        } else if (userID.compareTo(user_id) != 0) {
            sGIServices.AlertError("GITraf: initializing with UserID '" + user_id + "" +
                            "' which differs from main one '" + userID + "' (settled through GIServices.WithUser(id))"
                    , "gitraf_check_user_id_differss");
        }

        // Both senders are attached to Stats through WithEarlySender.
        sSender = new AppsFlyerStatsSender(this, afid, user_id);
        GetServices().GetStats().WithEarlySender(sSender);

        FacebookStatsSender val = null;
        // A Facebook setup failure is contained: it is logged, val stays null and the alert below
        // fires, while the AppsFlyer sender stays registered.
        try {
            val = new FacebookStatsSender(this);
            GetServices().GetStats().WithEarlySender(val);
        } catch (Exception e) {
            GILogger.e("Initing traf: Can't init GIFacebook: " + e.getMessage()
                    + " (cause: " + (null == e.getCause() ? "unknown" : e.getCause().toString()) + ")");
        }

        // The alert also fires when the sender was built and registered but reports its SDK as not
        // initialized.
        if (null == val || val.isSdkInitialized() == false) {
            sGIServices.AlertError("GITraf: GIFacebook wasn't initialized, please recheck ID"
                    , "gitraf_fb_check_initialized_error_dialog");
        }

        // This runs after sSender exists because isAlternativeStore is read from it. Passing false
        // takes the logging branch, so no alert follows.
        if (sSender.isAlternativeStore()) {
            GILogger.d("GITraf: As validation is forbidden of platform make auto call to forbid purchase validation");
            SetAppsFlyerPurchaseValidation(false);
        }
    }

    /**
     * Enabling while an Amazon, Samsung or Huawei payment is active raises an alert and leaves the
     * flag unchanged. Disabling is always accepted and short-circuits before sSender is touched.
     */
    public void SetAppsFlyerPurchaseValidation(boolean enabled) {
        if (enabled && sSender.isAlternativeStore()) {
            sGIServices.AlertError("GITraf: SetAppsFlyerPurchaseValidation: trying to enable validation for non Google Play platform"
                    , "gitraf_validation_non_gp");
        } else {
            GILogger.d("GITraf: SetAppsFlyerPurchaseValidation: " + sValidatePurchase + " -> " + enabled);
            sValidatePurchase = enabled;
        }
    }

    @Override
    public void OnUserUpdated() {

    }

    @Override
    public void OnSettingsFailed(String error) {

    }

    @Override
    public void OnConversionLoaded(Map<String, String> result) {

    }

    @Override
    public void OnConversionFailed(String error) {

    }

    @Override
    public void OnInternetAvailable() {

    }

    @Override
    public void OnIncomingBonus(String type, String bdata) {

    }

    @Override
    public void OnIntegrationActive(String integrationName, JSONObject active) {

    }

    @Override
    public void OnInsentive(JSONObject result) {
    }
}
