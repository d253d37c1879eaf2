package com.elravo.giads.interstitial;

/**
 * Outcome of GIAds.PrepareInterstitial: a prepared displayer or the reason there is none.
 */
public interface AdsRequestInterstitialListener {
    void OnRequestCompleted(AdsDisplayerInterstitial displayer);
    void OnRequestFailed(String reason);
}
