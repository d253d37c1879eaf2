/*
 * Turns MoPub interstitial callbacks into state on the shared mediator: the ready and loading
 * flags and the one-shot interstitialCallback, which gets one final report and is then cleared. A
 * dismissal schedules a reload on a new thread. A failure clears the flags but does not reload.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giservices.utils.GILogger;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

class MopubInterstitialListener implements MoPubInterstitial.InterstitialAdListener {

    final MopubMediator mediator;

    MopubInterstitialListener(MopubMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        GILogger.d("Mopub onInterstitialClicked");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        GILogger.d("Mopub onInterstitialDismissed");
        if (this.mediator.interstitialCallback != null) {
            this.mediator.interstitialCallback.OnInterstitialFinished();
            this.mediator.interstitialCallback = null;
        }
        this.mediator.interstitialReady = false;
        // The runnable runs on its own thread, so this callback returns at once. It pauses briefly
        // and then calls loadInterstitial for the next show.
        new Thread(new MopubInterstitialRetryRunnable(this)).start();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        GILogger.d("Mopub onInterstitialFailed: " + errorCode);
        this.mediator.interstitialReady = false;
        // Both flags go false, so the mediator sees neither a ready ad nor a load in progress.
        this.mediator.interstitialLoading = false;
        if (this.mediator.interstitialCallback != null) {
            this.mediator.interstitialCallback.OnInterstitialFailed(errorCode.toString());
            this.mediator.interstitialCallback = null;
        }
        this.mediator.interstitialReady = false;
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        GILogger.d("Mopub onInterstitialLoaded");
        this.mediator.interstitialReady = true;
        this.mediator.interstitialLoading = false;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        GILogger.d("Mopub onInterstitialShown");
        if (this.mediator.interstitialCallback != null) {
            this.mediator.interstitialCallback.OnInterstitialStarted();
            // This is reported only when a caller is waiting. The callback stays set until the ad
            // is dismissed or fails, so OnInterstitialFinished can still reach it later.
            this.mediator.ads.DisplayerInterstitialFinished(mediator.interstitialDisplayer, true, false);
        }
    }
}
