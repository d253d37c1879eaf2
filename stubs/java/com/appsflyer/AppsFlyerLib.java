// Stand-in for the AppsFlyer SDK's AppsFlyerLib (com.appsflyer: install attribution, in-app events,
// purchase validation), which can't be had here. The device's AppsFlyer id is made once and kept in
// the app's preferences; tracked events are logged under the tag "AppsFlyer". With no attribution
// server every install is reported as organic, and in-app purchase validation always refuses.
// Listeners are called on the main looper, as the SDK does.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer_standin";
    private static AppsFlyerLib instance;

    private String devKey;
    private String customerUserId;
    private boolean debugLog = false;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null)
            instance = new AppsFlyerLib();
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (this) {
            String uid = prefs.getString("uid", null);
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
                prefs.edit().putString("uid", uid).commit();
            }
            return uid;
        }
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    /** The stand-in collects no device ids. */
    public void setCollectIMEI(boolean collect) {
    }

    public void init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        if (debugLog)
            Log.d(TAG, "init " + key);
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** Reports the launch; the conversion data says organic, and whether this is the first launch. */
    public void startTracking(Context context, String key) {
        if (devKey == null)
            devKey = key;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final boolean first = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).apply();
        Log.i(TAG, "startTracking " + devKey + " customer " + customerUserId);
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("af_status", "Organic");
                    data.put("is_first_launch", first);
                    listener.onConversionDataSuccess(data);
                }
            });
        }
    }

    /** Sessions are not counted by the stand-in. */
    public void setMinTimeBetweenSessions(int seconds) {
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /** There is no validation server: every purchase is refused. */
    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData, String price, String currency, HashMap<String, String> additionalParameters) {
        Log.i(TAG, "validateAndTrackInAppPurchase " + price + " " + currency + ": refused");
        final AppsFlyerInAppPurchaseValidatorListener listener = validatorListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onValidateInAppFailure("validation refused");
                }
            });
        }
    }
}
