package com.elravo.giads.banners;

/**
 * Outcome of GIAds.PrepareBanner: a loaded displayer or the reason there is none.
 */
public interface AdsBannerRequestListener {
    void OnRequestCompleted(AdsBannerDisplayer displayer);
    void OnRequestFailed(String reason);
}
