package com.elravo.giads.rewarded;

/**
 * Outcome of GIAds.PrepareVideo: a prepared displayer or the reason there is none.
 */
public interface AdsRequestListener {
    void OnRequestCompleted(AdsDisplayer displayer);
    void OnRequestFailed(String reason);
}
