// Stand-in for the Google Mobile Ads SDK (19.x-era API), which can't be had here: an ad request.
// The stand-in has one device, and it is a test device once the request configuration names any.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public boolean isTestDevice(Context context) {
        return MobileAds.configuration != null && !MobileAds.configuration.testDeviceIds.isEmpty();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
