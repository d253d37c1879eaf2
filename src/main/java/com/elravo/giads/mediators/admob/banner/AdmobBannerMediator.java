/*
 * Supplies AdMob banner displayers to the banner bidding code, using the provider, the
 * AdmobMediation parent and the ad unit id stored at construction.
 */
package com.elravo.giads.mediators.admob.banner;

import android.app.Activity;

import com.elravo.giads.banners.AdsBannerBidder;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerProvider;
import com.elravo.giads.mediators.admob.AdmobMediation;

public class AdmobBannerMediator implements AdsBannerBidder {
    AdsBannerProvider adsSource;
    AdmobMediation parent;
    String adUnitId;


    public AdmobBannerMediator(AdsBannerProvider adsBannerProvider,
                               AdmobMediation admob, String adunitId) {
        adsSource = adsBannerProvider;
        parent = admob;
        adUnitId = adunitId;
    }

    @Override
    public AdsBannerDisplayer createDisplayer(final Activity activity) {
        // Each call builds a new AdmobBanner from the provider's current ads and this mediator, so
        // separate calls never share one displayer.
        return new AdmobBanner(adsSource.getAds(), this, activity, adUnitId);
    }

    @Override
    public String getName() {
        return "ADMOB-B";
    }
}
