/*
 * Relays AdMob interstitial lifecycle events to the mediator's shared state and to the listener of
 * the display in progress. Load failures and impressions are reported through
 * mediator.interstitialListener and mediator.ads, while the other events are only logged. Both
 * closing and load failure clear the mediator's nativeReady flag.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdListener;

class InterstitialListener extends AdListener {

    final AdmobMediation mediator;

    InterstitialListener(AdmobMediation mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onAdClosed() {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdClosed");
        mediator.nativeReady = false;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mediator.nativeReady = false;
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdFailedToLoad: " + errorCode);
        // Reports only when a display is pending. Both references are then cleared, so a later
        // failure cannot report the same displayer again.
        if (mediator.interstitialListener != null){
            mediator.interstitialListener.OnInterstitialFailed("Failed to load " + errorCode);
            mediator.ads.DisplayerInterstitialFinished(mediator.displayer, false, false);
            mediator.interstitialListener = null;
            mediator.displayer = null;
        }
    }

    @Override
    public void onAdOpened() {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdOpened");
    }

    @Override
    public void onAdImpression() {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdImpression");
        // An impression is reported as started and finished in one step and counted as a completed
        // display. The listener and displayer are left set here.
        if(mediator.interstitialListener != null){
            mediator.interstitialListener.OnInterstitialStarted();
            mediator.interstitialListener.OnInterstitialFinished();
            mediator.ads.DisplayerInterstitialFinished(mediator.displayer, true, false);
        }
    }

    @Override
    public void onAdLeftApplication() {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdLeftApplication");
    }

    @Override
    public void onAdClicked() {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdClicked");
    }

    @Override
    public void onAdLoaded() {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onAdLoaded");
    }
}
