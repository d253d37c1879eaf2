/*
 * Runs on its own thread after an interstitial is dismissed. It sleeps about 100 ms, ignoring any
 * interruption, and then asks the mediator to load another interstitial.
 */
package com.elravo.giads.mediators.mopub;

class MopubInterstitialRetryRunnable implements Runnable {

    final MopubInterstitialListener owner;

    MopubInterstitialRetryRunnable(MopubInterstitialListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Short pause before loading the next interstitial
        try{
            Thread.sleep(100);
        }catch (Exception e){}
        this.owner.mediator.loadInterstitial();
    }
}
