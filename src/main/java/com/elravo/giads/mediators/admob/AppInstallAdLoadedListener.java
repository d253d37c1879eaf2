/*
 * Receives a loaded AdMob app-install native ad and publishes it on the mediator by storing the ad
 * and setting nativeReady. AdmobNativeInterstitial later reads this ad through the mediator.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

class AppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {

    final AdmobMediation mediator;

    AppInstallAdLoadedListener(AdmobMediation mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAppInstallAdLoaded");
        mediator.nativeReady = true;
        mediator.nativeAd = nativeAppInstallAd;
    }
}
