// Stand-in for the MoPub SDK, which can't be had here: native ad requests for one ad unit. A
// request fills with a static native ad when the ad unit id is set and reports no fill otherwise,
// on the main looper.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);
        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && !adUnitId.isEmpty())
                listener.onNativeLoad(new NativeAd(new StaticNativeAd(adUnitId)));
            else
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
        });
    }
}
