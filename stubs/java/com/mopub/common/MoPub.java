// Stand-in for the MoPub SDK, which can't be had here: SDK start. Initialization finishes on the
// main looper.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }

    public static void onCreate(Activity activity) {
    }
}
