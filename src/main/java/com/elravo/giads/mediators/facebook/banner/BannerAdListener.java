/*
 * Receives Audience Network banner callbacks for one load request and forwards them. A click
 * becomes a legacy "banner.click" stats event tagged with the slot and the bidder name. A load or
 * an error is first recorded in the request stats and then reported to the waiting request
 * listener. FacebookBannerDisplayer creates one instance per LoadBanner call and passes itself
 * both as the owner, which gives access to stats and the bidder, and as the displayer handed back
 * on success.
 */
package com.elravo.giads.mediators.facebook.banner;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;

class BannerAdListener implements AdListener {
    final FacebookBannerDisplayer owner;
    final String gameSlot;
    final AdsBannerRequestListener requestListener;
    final AdsBannerDisplayer displayer;

    BannerAdListener(FacebookBannerDisplayer owner, String slot, AdsBannerRequestListener listener, AdsBannerDisplayer displayer){
        this.owner = owner;
        this.gameSlot = slot;
        this.requestListener = listener;
        this.displayer = displayer;
    }

    @Override
    public void onAdClicked(Ad ad) {
        GILogger.d("FBBanner: onAdClicked");
        owner.ads.GetServices().GetStats().SendEventLegacy(
            new AdsEvent("banner.click")
                .With("gameslot", gameSlot)
                .With("bidder", owner.bidder.getName()));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        GILogger.d("FBBanner: onAdLoaded");
        // The stats call comes before the listener call, so the completed request is logged before
        // the listener acts on it.
        owner.ads.GetStats().OnRequestVideoCompleted(gameSlot, owner.bidder.getName(), "", "", AdsRequestPersonalizedEnum.UNKNOWN);
        requestListener.OnRequestCompleted(displayer);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        GILogger.d("FBBanner: onError " + adError);
        owner.ads.GetStats().OnRequestVideoFailed(gameSlot, owner.bidder.getName(), adError.getErrorMessage(), "", "", AdsRequestPersonalizedEnum.UNKNOWN);
        // The stats get getErrorMessage(), but this message concatenates the AdError itself, so it
        // uses the error's toString form.
        requestListener.OnRequestFailed("FB's error code " + adError);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Only logged here, because the displayer records the start of a banner in ShowBanner.
        GILogger.d("FBBanner: onLoggingImpression");
    }
}
