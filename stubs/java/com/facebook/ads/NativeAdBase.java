// Stand-in for the Facebook Audience Network SDK, which can't be had here: a native ad. A load
// fills when the placement id is set and reports no fill otherwise; the advertiser name is the
// placement id and the other texts are empty. Registering views for interaction logs the
// impression. Events come on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        main.post(() -> {
            loaded = placementId != null && !placementId.isEmpty();
            if (listener == null)
                return;
            if (loaded) {
                listener.onMediaDownloaded(this);
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void registerViewForInteraction(View container, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        main.post(() -> {
            if (listener != null)
                listener.onLoggingImpression(this);
        });
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() { return loaded ? placementId : null; }

    public String getAdSocialContext() { return loaded ? "" : null; }

    public String getAdBodyText() { return loaded ? "" : null; }

    public String getAdCallToAction() { return loaded ? "" : null; }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
