/*
 * Static helpers that gather device identifiers and environment facts from Android settings,
 * system services, Google Play services and the app's own id storage. The lookups that can fail
 * return null instead of throwing, so callers must handle null.
 */
package com.elravo.fzmobile.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elravo.fzmobile.exceptions.FzException;
import com.elravo.fzmobile.fzudid.FzudidStorage;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

/**
 * Facts about the device that the login and the pages send. The advertising id blocks, so it must
 * not be asked for on the main thread.
 */
public final class DeviceInfo {
    private static final int NATIVE_SCRIPT_VERSION = 1;

    /**
     * The private constructor keeps the class from being instantiated, so it only offers static
     * helpers.
     */
    private DeviceInfo() {}

    /**
     * An interrupt only ends the sleep early; callers check their own stop flags.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    public static String getUdid(Context context) {
        String androidId = getAndroidId(context);
        // An empty Android id is treated the same as a missing one, so "" yields null.
        return androidId == null || androidId.length() == 0 ? null : androidId;
    }

    public static String getFallbackUdid(Context context) {
        // Delegates to getAdvertisingId, so it also blocks and returns null on any failure.
        return getAdvertisingId(context);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAdvertisingId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getFzudid() {
        try {
            return FzudidStorage.getFzudid();
        } catch (FzException e) {
            return null;
        }
    }

    public static int getNativeScriptVersion() {
        return NATIVE_SCRIPT_VERSION;
    }

    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service returned, the operator name is null.
        return manager == null ? null : manager.getNetworkOperatorName();
    }
}
