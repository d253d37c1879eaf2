/*
 * Receives the Vungle SDK's initialisation callbacks for one integration. On success it removes
 * every configured placement that the SDK does not list as valid, then asks the integration to
 * request a video. On failure it marks the integration as ERROR_LOAD, and for error code 9 it
 * starts initialisation again. A ClassCastException thrown while it checks that code is ignored.
 */
package com.elravo.giads.mediators.vungle;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.mediators.PlacementFloor;
import com.elravo.giservices.utils.GILogger;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Collection;
import java.util.ListIterator;

class VungleInitListener implements InitCallback {

    final VungleIntegration integration;

    VungleInitListener(VungleIntegration integration) {
        this.integration = integration;
    }

    @Override
    public void onAutoCacheAdAvailable(String placementId) {
        GILogger.d("Vungle: onAutoCacheAdAvailable: " + placementId);
    }

    @Override
    public void onError(VungleException exception) {
        GILogger.d("Vungle: failed to init: " + exception.getMessage());
        this.integration.state = AdsFillState.ERROR_LOAD;
        try {
            // re-init Vungle on error code 9
            if (exception.getExceptionCode() == 9) {
                this.integration.initVungle();
            }
        }
        catch (ClassCastException ex) {
        }
    }

    @Override
    public void onSuccess() {
        GILogger.d("Vungle: inited successfully");
        Collection<String> validPlacements = Vungle.getValidPlacements();
        // The ListIterator's own remove is used so that entries can be dropped while the shared
        // list is being walked.
        ListIterator<PlacementFloor> it = this.integration.placements.listIterator();
        while (it.hasNext()) {
            PlacementFloor next = it.next();
            String placementId = next.placementId;
            if (!validPlacements.contains(placementId)) {
                GILogger.d("Vungle: removing placement as it's not in a valid list: '" + placementId + "'");
                it.remove();
            }
        }
        this.integration.requestVideo();
    }
}
