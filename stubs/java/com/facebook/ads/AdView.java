// Stand-in for the Facebook Audience Network SDK, which can't be had here: a banner view. A load
// fills when the placement id is set and reports no fill otherwise, on the main looper; the view
// measures to its size.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = config.listener;
        main.post(() -> {
            if (destroyed || listener == null)
                return;
            if (placementId != null && !placementId.isEmpty())
                listener.onAdLoaded(this);
            else
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        });
    }

    /**
     * Only stops a pending load from reaching its listener, where the SDK's destroy also releases
     * the ad.
     */
    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = adSize.getWidth() < 0 ? getContext().getResources().getDisplayMetrics().widthPixels
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getWidth(), getContext().getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(), getContext().getResources().getDisplayMetrics());
        setMeasuredDimension(width, height);
    }

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
