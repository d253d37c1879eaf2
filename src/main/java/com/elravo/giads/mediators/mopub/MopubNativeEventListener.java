package com.elravo.giads.mediators.mopub;

import android.view.View;

import com.elravo.giservices.utils.GILogger;
import com.mopub.nativeads.NativeAd;

/**
 * Only logs clicks and impressions; neither event changes any mediator state.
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
    }
}
