package com.elravo.giads.banners;

/**
 * Events of a shown banner.
 */
public interface AdsBannerDisplayListener {
    void OnBannerStarted();
    void OnBannerFinished();
    void OnBannerFailed(String reason);
}
