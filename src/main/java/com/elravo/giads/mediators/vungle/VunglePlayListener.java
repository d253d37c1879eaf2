/*
 * Receives the SDK's playback callbacks. It passes start, finish, cancel and failure on to the
 * integration's current listener and to the ads displayer. Clicks and rewards are recorded as
 * flags on the integration. Each terminal callback clears the listener, so a show is reported at
 * most once, then changes the state and starts a new load with reloadAsync.
 */
package com.elravo.giads.mediators.vungle;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GILogger;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

class VunglePlayListener implements PlayAdCallback {

    final VungleIntegration integration;

    VunglePlayListener(VungleIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onAdClick(String placementId) {
        GILogger.d("Vungle: onAdClick: " + placementId);
        this.integration.clicked = true;
    }

    @Override
    public void onAdEnd(String placementId, boolean finished, boolean wasSuccessfulView) {
        GILogger.d("Vungle: onAdEnd: " + placementId + " / " + finished + " / " + wasSuccessfulView);
        if (this.integration.listener != null) {
            // finished picks between the two reports, while wasSuccessfulView is passed on to
            // DisplayerFinished only.
            if (finished) {
                this.integration.listener.OnVideoFinished();
            } else {
                this.integration.listener.OnVideoCancelled();
            }
            this.integration.ads.DisplayerFinished(this.integration.displayer, finished, wasSuccessfulView);
            this.integration.listener = null;
        }
        // Setting INITING before reloadAsync marks the integration as not playable while the next
        // video loads.
        this.integration.state = AdsFillState.INITING;
        this.integration.reloadAsync();
    }

    @Override
    public void onAdLeftApplication(String placementId) {
        GILogger.d("Vungle: onAdLeftApplication: " + placementId);
    }

    @Override
    public void onAdRewarded(String placementId) {
        GILogger.d("Vungle: onAdRewarded: " + placementId);
        this.integration.rewarded = true;
    }

    @Override
    public void onAdStart(String placementId) {
        GILogger.d("Vungle: onAdStart: " + placementId);
        if (this.integration.listener != null) {
            this.integration.listener.OnVideoStarted();
        }
    }

    @Override
    public void onAdViewed(String placementId) {
        GILogger.d("Vungle: onAdViewed: " + placementId);
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        GILogger.d("Vungle: onError: " + placementId + ", exception: " + ((exception != null) ? exception.getMessage() : "null"));
        if (this.integration.listener != null) {
            this.integration.listener.OnVideoFailed(placementId);
            // A failed show is reported to the displayer as neither finished nor successful, and
            // then to the ads object as a "VUNGLE" failure.
            this.integration.ads.DisplayerFinished(this.integration.displayer, false, false);
            this.integration.listener = null;
            this.integration.ads.Failed(this.integration, "VUNGLE");
        }
        this.integration.state = AdsFillState.ERROR_LOAD;
        this.integration.reloadAsync();
    }

    @Override
    public void onAdEnd(String placementId) {
        // Only the click and reward flags set by the callbacks above are logged here. No listener
        // is notified.
        GILogger.d("Vungle: onAdEnd new (no callback would be called): " + placementId + ", clicked =  " + this.integration.clicked + ", rewarded = " + this.integration.rewarded);
    }

}
