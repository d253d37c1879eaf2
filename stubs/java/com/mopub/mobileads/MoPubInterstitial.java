// Stand-in for the MoPub SDK, which can't be had here: a full-screen interstitial. A load fills
// when the ad unit id is set and reports no fill otherwise; a loaded ad shows once (shown,
// dismissed). Events come on the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            ready = adUnitId != null && !adUnitId.isEmpty();
            if (listener == null)
                return;
            if (ready)
                listener.onInterstitialLoaded(this);
            else
                listener.onInterstitialFailed(this, MoPubErrorCode.NETWORK_NO_FILL);
        });
    }

    public boolean show() {
        if (!ready)
            return false;
        ready = false;
        main.post(() -> {
            if (listener == null)
                return;
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }
}
