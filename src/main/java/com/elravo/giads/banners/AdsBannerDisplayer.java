package com.elravo.giads.banners;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One network's banner: loaded for a game slot, then shown in the container GIAds gives it.
 */
public interface AdsBannerDisplayer {
    int GetHeight(Activity activity);
    int GetVisibility();
    int GetWidth(Activity activity);
    void HideBanner();
    void LoadBanner(String slot, AdsBannerRequestListener listener);
    void SetBannerVisibility(int visibility);
    void ShowBanner(ViewGroup parent, AdsBannerDisplayListener listener);
}
