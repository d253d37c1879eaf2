/*
 * Waits about 10 ms, ignoring any interruption, and then calls the mediator's requestVideo on
 * whichever thread runs it.
 */
package com.elravo.giads.mediators.mopub;

class MopubVideoRequestRunnable implements Runnable {

    final MopubMediator mediator;

    MopubVideoRequestRunnable(MopubMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        this.mediator.requestVideo();
    }
}
