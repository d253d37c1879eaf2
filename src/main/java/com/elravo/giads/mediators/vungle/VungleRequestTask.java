/*
 * Waits 10 ms on the executing thread, then calls requestVideo on the integration. An interrupt or
 * other exception during the sleep only cuts the delay short.
 */
package com.elravo.giads.mediators.vungle;

/**
 * Runnable that starts next vungle request.
 */

class VungleRequestTask implements Runnable {

    final VungleIntegration integration;

    VungleRequestTask(VungleIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(10);
        }
        catch (Exception e) {
        }
        this.integration.requestVideo();
    }

}
