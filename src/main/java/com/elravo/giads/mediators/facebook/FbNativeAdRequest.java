/*
 * Starts loading the mediator's current native ad with its listener, skipping the load if that ad
 * is already loaded; nativeAd must already have been created by FbNativeAdLoader.
 */
package com.elravo.giads.mediators.facebook;

class FbNativeAdRequest implements Runnable {

    final FbMediator mediator;

    FbNativeAdRequest(FbMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        if (!mediator.nativeAd.isAdLoaded()) {
            mediator.nativeAd.loadAd(mediator.nativeAd.buildLoadAdConfig().withAdListener(mediator.nativeAdListener).build());
        }
    }
}
