// Stand-in for the Google Mobile Ads SDK (19.x-era API): the native ad loader. A load fills when
// the ad unit id is set, with an app-install ad when that format was asked for and a content ad
// otherwise; its headline is the ad unit id, its images plain grey. Events come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        final Builder b = builder;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (b.adUnitId == null || b.adUnitId.isEmpty()) {
                b.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else if (b.appInstallListener != null) {
                b.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(b.adUnitId, b.adListener));
                b.adListener.onAdLoaded();
            } else if (b.contentListener != null) {
                b.contentListener.onContentAdLoaded(new NativeContentAd(b.adUnitId, b.adListener));
                b.adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener = new AdListener() {};

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
