// Stand-in for the Google Mobile Ads SDK (19.x-era API): a native ad's common part. Its impression
// is reported to the loader's AdListener, on the main looper, when an ad view takes it.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    private final AdListener adListener;

    NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    void recordImpression() {
        new Handler(Looper.getMainLooper()).post(adListener::onAdImpression);
    }

    public static class Image {
        private final Drawable drawable = new ColorDrawable(Color.GRAY);

        public Drawable getDrawable() { return drawable; }

        public Uri getUri() { return Uri.EMPTY; }
    }
}
