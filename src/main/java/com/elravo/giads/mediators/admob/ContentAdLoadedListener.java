/*
 * Receives a loaded AdMob content native ad and stores it on the mediator with nativeReady set,
 * replacing any native ad the mediator held before.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.formats.NativeContentAd;

class ContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {

    final AdmobMediation mediator;

    ContentAdLoadedListener(AdmobMediation mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
        GILogger.d("AdmobIntegration: RegetNative: AdmobNative: onContentAdLoaded");
        mediator.nativeReady = true;
        mediator.nativeAd = nativeContentAd;
    }
}
