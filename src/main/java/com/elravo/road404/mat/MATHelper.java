package com.elravo.road404.mat;

import android.app.Activity;
import android.util.Log;

/**
 * Hooks for MAT install and session tracking. No MAT SDK is part of this build, so the hooks only
 * log what they are given.
 */
public class MATHelper {

    private static final String TAG = "MATHelper";

    public static void OnCreate(Activity activity)
    {
        Log.i(TAG, "OnCreate");
    }

    public static void onResume(Activity activity)
    {
        Log.i(TAG, "onResume");
    }

    public static void setAndroidID(String androidId)
    {
        Log.i(TAG, "setAndroidID " + androidId);
    }

    public static void setDeviceId(String deviceId)
    {
        Log.i(TAG, "setDeviceId " + deviceId);
    }
}
