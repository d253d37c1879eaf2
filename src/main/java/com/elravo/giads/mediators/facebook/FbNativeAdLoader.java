/*
 * Runs on the UI thread to create the mediator's native ad for its placement and a listener bound
 * to this loader; nativeLoaded then means an ad object exists, not that an ad has been fetched.
 */
package com.elravo.giads.mediators.facebook;

import android.app.Activity;

import com.facebook.ads.NativeAd;

class FbNativeAdLoader implements Runnable {

    final FbMediator mediator;
    final Activity activity;

    FbNativeAdLoader(FbMediator mediator, Activity activity) {
        this.mediator = mediator;
        this.activity = activity;
    }

    @Override
    public void run() {
        mediator.nativeAd = new NativeAd(activity,mediator.nativePlacement);
        mediator.nativeAdListener = new FbNativeAdListener(this);
        mediator.nativeLoaded = true;
    }
}
