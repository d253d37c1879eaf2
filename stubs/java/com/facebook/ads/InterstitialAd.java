// Stand-in for the Facebook Audience Network SDK, which can't be had here: a full-screen
// interstitial. A load fills when the placement id is set and reports no fill otherwise; a loaded
// ad shows once (displayed, impression, dismissed). Events come on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        main.post(() -> {
            loaded = placementId != null && !placementId.isEmpty();
            if (listener == null)
                return;
            if (loaded)
                listener.onAdLoaded(this);
            else
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;
        main.post(() -> {
            if (listener == null)
                return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
