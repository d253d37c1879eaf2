package com.elravo.road404.helpshift;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

/**
 * Lifecycle hook for the Helpshift support desk. No Helpshift SDK is part of this build, so the
 * hook only logs.
 */
public class HelpshiftHelper {

    private static final String TAG = "HelpshiftHelper";

    public static void onCreate(Activity activity, Application application)
    {
        Log.i(TAG, "onCreate");
    }
}
