package com.elravo.giads.mediators.mopub;

import android.view.View;

import com.elravo.giservices.utils.GILogger;
import com.mopub.nativeads.NativeAd;

/**
 * Logs clicks; an impression ends the native show in progress.
 */
class MopubNativeEventListener implements NativeAd.MoPubNativeEventListener {

    final MopubNativeNetworkListener owner;
    MopubNativeEventListener(MopubNativeNetworkListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        GILogger.d("mopub onClick");
    }

    @Override
    public void onImpression(View view) {
        GILogger.d("mopub onImpression");
        MopubMediator mediator = this.owner.owner.mediator;
        // As for the other networks' native ads, the impression is the only completion signal.
        if (mediator.interstitialListener2 != null) {
            mediator.interstitialListener2.OnInterstitialStarted();
            mediator.interstitialListener2.OnInterstitialFinished();
            mediator.ads.DisplayerInterstitialFinished(mediator.videoListener, true, false);
            mediator.interstitialListener2 = null;
        }
    }
}
