// Stand-in for the Google Mobile Ads SDK (19.x-era API): SDK start and request configuration.
// Initialization completes on the main looper with no mediation adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    static RequestConfiguration configuration;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        configuration = requestConfiguration;
    }
}
