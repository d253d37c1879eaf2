/*
 * Receives the interstitial ad's callbacks and forwards them to whatever request callback and
 * display listener the mediator currently holds. Each pending callback or listener is cleared
 * after it is told of a result, so a later event does not report to it again. The click state is
 * kept on the mediator and passed along when the show is reported to GIAds.
 */
package com.elravo.giads.mediators.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class FbInterstitialListener implements InterstitialAdListener {

    final FbMediator mediator;

    FbInterstitialListener(FbMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Read when the show is reported to GIAds; the mediator resets it before each show.
        mediator.interstitialClicked = true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (mediator.interstitialCallback != null) {
            mediator.interstitialCallback.onRequestCompleted();
            mediator.interstitialCallback = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (mediator.interstitialCallback != null) {
            mediator.interstitialCallback.OnRequestFailed(error.getErrorMessage());
            mediator.interstitialCallback = null;
        }
        if (mediator.interstitialDisplayListener != null) {
            mediator.interstitialDisplayListener.OnInterstitialFailed(error.getErrorMessage());
            // An error during a show reports the current displayer to GIAds as not shown and not
            // clicked.
            mediator.ads.DisplayerInterstitialFinished(mediator.interstitialDisplayer, false, false);
            mediator.interstitialDisplayListener = null;
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (mediator.interstitialDisplayListener != null) {
            mediator.interstitialDisplayListener.OnInterstitialFinished();
            mediator.interstitialDisplayListener = null;
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (mediator.interstitialDisplayListener != null) {
            mediator.interstitialDisplayListener.OnInterstitialStarted();
            // The show is reported to GIAds as soon as it is displayed, and the listener is kept
            // so that the dismiss can still send OnInterstitialFinished.
            mediator.ads.DisplayerInterstitialFinished(mediator.interstitialDisplayer, true, mediator.interstitialClicked);
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
