/*
 * Receives AdMob callbacks for one banner request and forwards them. A load success or failure
 * goes to the stats service and to the request listener given to LoadBanner, and a close goes to
 * whatever display listener the AdmobBanner holds at that moment. Each instance stays bound to the
 * placement and the request listener of the LoadBanner call that created it.
 */
package com.elravo.giads.mediators.admob.banner;

import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdListener;

class AdmobBannerListener extends AdListener {
    final AdmobBanner banner;
    final String placement;
    final AdsBannerRequestListener listener;

    final AdsBannerDisplayer displayer;

    AdmobBannerListener(AdmobBanner banner, String placement, AdsBannerRequestListener listener, AdsBannerDisplayer displayer){
        this.banner = banner;
        this.placement = placement;
        this.listener = listener;
        this.displayer = displayer;
    }

    @Override
    public void onAdClosed(){
        GILogger.d("AdmobBanner onAdClosed");
        banner.giAds.GetServices().GetStats().SendEventLegacy(new AdsEvent("banner.click").With("gameslot",placement).With("bidder",banner.bidder.getName()));
        // The display listener is read from the banner when the callback fires, so it is null if
        // the banner was never shown or was already hidden.
        if(banner.listener!=null)
            banner.listener.OnBannerFinished();
        else
            GILogger.e("AdmobBanner onAdClosed but there was no listener (banner wasn't showed at all?)");
    }

    @Override
    public void onAdFailedToLoad(int i){
        GILogger.d("AdmobBanner onAdFailedToLoad: "+banner.errorMessage(i));
        // The raw code goes to stats with an "E " prefix, while the readable text from
        // errorMessage only reaches the log.
        banner.giAds.GetStats().OnRequestVideoFailed(placement,banner.bidder.getName(),"E "+i,"","",AdsRequestPersonalizedEnum.UNKNOWN);
        listener.OnRequestFailed("Admob's error code "+i);
    }
    @Override
    public void onAdLeftApplication(){
        GILogger.d("AdmobBanner onAdLeftApplication");
    }
    @Override
    public void onAdLoaded(){
        GILogger.d("AdmobBanner onAdLoaded");
        banner.giAds.GetStats().OnRequestVideoCompleted(placement,banner.bidder.getName(),"","",AdsRequestPersonalizedEnum.UNKNOWN);
        // In LoadBanner the displayer is the same AdmobBanner object as banner, so the caller
        // receives the banner itself.
        listener.OnRequestCompleted(displayer);
    }
    @Override
    public void onAdOpened(){
        GILogger.d("AdmobBanner onAdOpened");
    }
}
