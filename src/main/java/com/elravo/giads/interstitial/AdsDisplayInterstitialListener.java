package com.elravo.giads.interstitial;

/**
 * Events of a shown interstitial or native ad.
 */
public interface AdsDisplayInterstitialListener {
    void OnInterstitialStarted();
    void OnInterstitialFinished();
    void OnInterstitialFailed(String reason);
}
