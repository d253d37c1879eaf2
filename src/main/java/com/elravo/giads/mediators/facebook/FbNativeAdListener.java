/*
 * Handles the native ad's callbacks for the mediator, reaching it through the loader that created
 * this listener. A successful load copies the ad's text into AdsNativeData and hands the ad and
 * the data to the pending native displayer before completing the request. A failure fails the
 * request and starts creating a fresh ad. The impression callback ends a native show: it sends
 * start and finish to the display listener and reports the displayer to GIAds.
 */
package com.elravo.giads.mediators.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.elravo.giads.interstitial.AdsNativeData;
import com.elravo.giservices.utils.GILogger;

class FbNativeAdListener implements NativeAdListener {

    final FbNativeAdLoader loader;

    FbNativeAdListener(FbNativeAdLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdClicked(Ad ad) {
        GILogger.d("Native onAdClicked");
        loader.mediator.interstitialClicked = true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        GILogger.d("Native onAdLoaded");
        // Only a pending request is acted on; a load with no callback waiting leaves the displayer
        // untouched.
        if (loader.mediator.nativeCallback != null) {
            if (loader.mediator.nativeAd != null) {
                loader.mediator.nativeAd.unregisterView();
            }
            AdsNativeData data = new AdsNativeData();
            data.mAdTitle = loader.mediator.nativeAd.getAdvertiserName();
            data.mAdSocialContext = loader.mediator.nativeAd.getAdSocialContext();
            data.mAdBody = loader.mediator.nativeAd.getAdBodyText();
            data.mAdCallToAction = loader.mediator.nativeAd.getAdCallToAction();
            // No icon URL is read from the ad, so this field is always empty.
            data.mAdIconURL = "";
            loader.mediator.nativeDisplayer.nativeAd = loader.mediator.nativeAd;
            loader.mediator.nativeDisplayer.setNativeData(data);
            loader.mediator.nativeCallback.onRequestCompleted();
            loader.mediator.nativeCallback = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        GILogger.d("Native onError: " + error);
        if (loader.mediator.nativeCallback != null) {
            loader.mediator.nativeCallback.OnRequestFailed(error.getErrorMessage());
            loader.mediator.nativeCallback = null;
            // The failed ad is dropped and a new one is created, so the next request gets a fresh
            // ad object; this happens only while a request was pending.
            loader.mediator.nativeAd = null;
            loader.mediator.nativeAdListener = null;
            loader.mediator.loadNativeAd(loader.activity);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        GILogger.d("Native onLoggingImpression");
        if (loader.mediator.interstitialDisplayListener != null) {
            loader.mediator.interstitialDisplayListener.OnInterstitialStarted();
            loader.mediator.interstitialDisplayListener.OnInterstitialFinished();
            // Native shows are reported as successful at impression time, with the click flag
            // collected up to that point.
            loader.mediator.ads.DisplayerInterstitialFinished(loader.mediator.nativeDisplayer, true, loader.mediator.interstitialClicked);
            loader.mediator.interstitialDisplayListener = null;
        }
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }
}
