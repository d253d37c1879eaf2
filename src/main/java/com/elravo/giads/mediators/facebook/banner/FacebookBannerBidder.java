/*
 * Acts as the banner bidder for the Facebook network. It keeps the provider, mediator and
 * placement id, and each createDisplayer call returns a new FacebookBannerDisplayer bound to the
 * given activity. The name "FB-B" from getName is the bidder tag that the displayer and its
 * listener put on every stats record.
 */
package com.elravo.giads.mediators.facebook.banner;

import android.app.Activity;

import com.elravo.giads.banners.AdsBannerBidder;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerProvider;
import com.elravo.giads.mediators.facebook.FbMediator;

public class FacebookBannerBidder implements AdsBannerBidder {
    AdsBannerProvider provider;
    FbMediator integration;
    String placementId;

    public FacebookBannerBidder(AdsBannerProvider adsBannerProvider, FbMediator fbMediator, String unitId) {
        provider = adsBannerProvider;
        integration = fbMediator;
        placementId = unitId;
    }

    @Override
    public AdsBannerDisplayer createDisplayer(Activity activity) {
        return new FacebookBannerDisplayer(provider.getAds(), this, activity, placementId);
    }

    @Override
    public String getName() {
        return "FB-B";
    }
}
