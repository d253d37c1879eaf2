/*
 * Receives the Vungle SDK's playback events and passes them to the display listener and the GIAds
 * stored on VungleIntegration. When playback ends or errors, the listener is cleared, so later
 * events do not report the same show. The integration then at once starts loading the next ad.
 */
package com.elravo.giads.mediators.vungle;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GILogger;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

class VunglePlayCallback implements PlayAdCallback {

    final VungleIntegration integration;

    VunglePlayCallback(VungleIntegration vungleIntegration) {
        this.integration = vungleIntegration;
    }

    @Override
    public void onAdEnd(String placementReferenceId) {
        // This older overload only logs; the three-argument onAdEnd does the reporting.
        GILogger.d("Vungle: onAdEnd new (no callback would be called): " + placementReferenceId + ", clicked =  " + integration.clicked + ", rewarded = " + integration.rewarded);
    }

    @Override
    public void onAdStart(String placementReferenceId) {
        GILogger.d("Vungle: onAdStart: " + placementReferenceId);
        if (integration.listener != null) {
            integration.listener.OnVideoStarted();
        }
    }

    @Override
    public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
        GILogger.d("Vungle: onAdEnd: " + placementReferenceId + " / " + completed + " / " + isCTAClicked);
        if (integration.listener != null) {
            if (completed) {
                integration.listener.OnVideoFinished();
            } else {
                integration.listener.OnVideoCancelled();
            }
            // The click flag passed on is the SDK's isCTAClicked, not integration.clicked.
            integration.ads.DisplayerFinished(integration.displayer, completed, isCTAClicked);
            // Clearing the listener stops a later onError or onAdEnd from reporting this show a
            // second time.
            integration.listener = null;
        }
        // The state reset and the reload run even when no listener was set.
        integration.state = AdsFillState.INITING;
        integration.requestVideo();
    }

    @Override
    public void onAdClick(String id) {
        GILogger.d("Vungle: onAdClick: " + id);
        // Stored on the integration; play resets it before each show.
        integration.clicked = true;
    }

    @Override
    public void onAdLeftApplication(String id) {
        GILogger.d("Vungle: onAdLeftApplication: " + id);
    }

    @Override
    public void onAdViewed(String id) {
        GILogger.d("Vungle: onAdViewed: " + id);
    }

    @Override
    public void onAdRewarded(String id) {
        GILogger.d("Vungle: onAdRewarded: " + id);
        integration.rewarded = true;
    }

    @Override
    public void onError(String id, VungleException e) {
        GILogger.d("Vungle: onError: " + id + ", exception: " + (e != null ? e.getMessage() : "null"));
        if (integration.listener != null) {
            integration.listener.OnVideoFailed(id);
            integration.ads.DisplayerFinished(integration.displayer, false, false);
            integration.listener = null;
            integration.ads.Failed(integration, "VUNGLE");
        }
        // Marks the load as failed before requestVideo, which at once sets LOADING again.
        integration.state = AdsFillState.ERROR_LOAD;
        integration.requestVideo();
    }
}
