// Stand-in for the Google Mobile Ads SDK (19.x-era API): native ad options (none are set).
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
