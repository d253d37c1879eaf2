// Stand-in for the Google Mobile Ads SDK (19.x-era API): a full-screen interstitial. A load fills
// when the ad unit id is set and reports no fill otherwise; show opens and closes the ad. Events
// come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener() {};
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (loaded)
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        main.post(() -> {
            listener.onAdOpened();
            listener.onAdImpression();
            listener.onAdClosed();
        });
    }
}
