package com.elravo.giads.banners;

import android.app.Activity;

/**
 * A network that can make banners. Its name is matched against AdsSettings.BANNER_PROVIDER.
 */
public interface AdsBannerBidder {
    AdsBannerDisplayer createDisplayer(Activity activity);
    String getName();
}
