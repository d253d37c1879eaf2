/*
 * Runnable that starts loading the mediator's interstitial with the mediator's interstitial
 * listener attached, so load results arrive through that listener.
 */
package com.elravo.giads.mediators.facebook;

class FbInterstitialAdRequest implements Runnable {

    final FbMediator mediator;

    FbInterstitialAdRequest(FbMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        mediator.interstitialAd.loadAd(mediator.interstitialAd.buildLoadAdConfig().withAdListener(mediator.interstitialListener).build());
    }
}
