/*
 * A runnable that starts loading the mediator's existing interstitial. The interstitial field must
 * already be non-null when it runs.
 */
package com.elravo.giads.mediators.mopub;

class MopubInterstitialLoader implements Runnable {

    final MopubMediator mediator;

    MopubInterstitialLoader(MopubMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        this.mediator.interstitial.load();
    }
}
