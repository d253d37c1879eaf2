/*
 * Receives the SDK's load results for the integration's current placement, which is chosen by
 * placementIndex. A successful load marks the integration HAS_VIDEO and records that placement, so
 * its floor can later raise bids. Each failure moves to the next lower index and loads again, and
 * once the index drops below zero the state becomes NO_FILL.
 */
package com.elravo.giads.mediators.vungle;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.mediators.PlacementFloor;
import com.elravo.giservices.utils.GILogger;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

class VungleLoadListener implements LoadAdCallback {

    final VungleIntegration integration;

    VungleLoadListener(VungleIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onAdLoad(String placementId) {
        GILogger.d("Vungle: onAdLoad " + placementId);
        // The placement is looked up by the integration's current index, not by the placementId
        // the SDK passed in.
        PlacementFloor placement = this.integration.placements.get(this.integration.placementIndex);
        GILogger.d("Vungle: onAdLoad floor: " + ((placement != null) ? placement.floor : "null"));
        if (placement != null) {
            this.integration.state = AdsFillState.HAS_VIDEO;
            this.integration.loadedPlacement = placement;
        }
        else {
            this.integration.state = AdsFillState.ERROR_LOAD;
        }
    }

    @Override
    public void onError(String placementId, VungleException exception) {
        GILogger.d("Vungle: onError: " + placementId + ", exception: " + ((exception != null) ? exception : "null"));
        // Placements are tried from the current index downward. For example, starting at 2,
        // failures try 1 and then 0, and the next failure gives NO_FILL.
        this.integration.placementIndex--;
        if (this.integration.placementIndex >= 0) {
            GILogger.d("Vungle: failed, but more slots to check: " + this.integration.placementIndex);
            this.integration.loadNextPlacement();
        }
        else {
            GILogger.d("Vungle: tried all placements");
            this.integration.state = AdsFillState.NO_FILL;
        }
        // The re-init check runs after the retry has already been started, whichever branch was
        // taken.
        try {
            // re-init Vungle on error code 9
            if (exception.getExceptionCode() == 9) {
                this.integration.initVungle();
            }
        }
        catch (ClassCastException ex) {
            GILogger.w("Vungle: exception on loading: " + ex.getLocalizedMessage());
        }
    }

}
