// Stand-in for the Google Mobile Ads SDK (19.x-era API): a native app-install ad. Its headline is
// its ad unit id; the other texts are empty.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final String headline;

    public NativeAppInstallAd(String headline, AdListener adListener) {
        super(adListener);
        this.headline = headline;
    }

    public CharSequence getHeadline() { return headline; }

    public CharSequence getStore() { return ""; }

    public CharSequence getBody() { return ""; }

    public CharSequence getCallToAction() { return ""; }

    public Image getIcon() { return new Image(); }

    public List<Image> getImages() { return Collections.singletonList(new Image()); }

    public VideoController getVideoController() { return new VideoController(); }
}
