/*
 * Keeps the push registration id and an SDK version marker in the app's private SharedPreferences
 * file named after its package. The registration id is stored with the app's versionCode at save
 * time, and getRegistrationId returns it only while that versionCode still matches, so after an
 * app update it reads as empty. markSdkVersionSaved writes the version marker that
 * PushNotificationTask compares to decide when to reset notification icons.
 */
package com.eltenix.push.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class RegistrationStore {
    public static void saveRegistrationId(Context context, String registrationId) {
        // A null id or context is ignored without notice; the id is trimmed before storing, and
        // apply writes it asynchronously.
        if (registrationId != null && context != null) {
            SharedPreferences prefs = getPreferences(context);
            int appVersion = getAppVersionCode(context);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("registration_id", registrationId.trim());
            editor.putInt("appVersion", appVersion);
            editor.apply();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            return "";
        } else {
            // An id stored without a version compares against Integer.MIN_VALUE, so it never
            // matches an ordinary versionCode; an id saved under versionCode 41 and read under 42
            // also yields "".
            int registeredVersion = prefs.getInt("appVersion", -2147483648);
            return registeredVersion != getAppVersionCode(context) ? "" : registrationId;
        }
    }

    public static String getLastSavedSdkVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString("last_saved_sdk_version", null);
    }

    public static void markSdkVersionSaved(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("last_saved_sdk_version", "1.14.8");
        editor.apply();
    }

    /**
     * Reads the versionCode of this app's own package; NameNotFoundException is rethrown as an
     * unchecked exception, which propagates out of saveRegistrationId and getRegistrationId.
     */
    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
