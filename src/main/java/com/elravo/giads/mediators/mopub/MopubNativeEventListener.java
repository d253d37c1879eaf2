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
        if (mediator.nativeListener != null) {
            mediator.nativeListener.OnInterstitialStarted();
            mediator.nativeListener.OnInterstitialFinished();
            mediator.ads.DisplayerInterstitialFinished(mediator.videoListener, true, false);
            mediator.nativeListener = null;
        }
    }
}
