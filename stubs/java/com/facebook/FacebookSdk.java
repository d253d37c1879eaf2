// Stand-in for the Facebook SDK's FacebookSdk (com.facebook), which can't be had here. It is
// initialized by the first app-events logger and reads the app id from the manifest's meta-data
// com.facebook.sdk.ApplicationId, as the SDK does.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    private static boolean initialized = false;
    private static String applicationId;

    public static synchronized void sdkInitialize(Context context) {
        if (initialized)
            return;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object id = info.metaData.get("com.facebook.sdk.ApplicationId");
                applicationId = id == null ? null : id.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    /** The stand-in logs every app event anyway. */
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
