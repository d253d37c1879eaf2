/*
 * Reuses the eCPM cached by an earlier bid response instead of asking for a new bid. It polls the
 * integration on the running thread until the video is playable, no fill is reported, the bidder
 * allows skipping, or the poll budget runs out. It then reports the floor-raised value or a
 * failure to the Auction.
 */
package com.elravo.giads.mediators.vungle;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giservices.settings.AdsSettings;

/**
 * Runnable that waits for a result.
 */

class VungleBidWaiter implements Runnable {

    final VungleBidder bidder;
    final Auction request;
    final Bidder listener;

    VungleBidWaiter(VungleBidder bidder, Auction request, Bidder listener) {
        this.bidder = bidder;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        // This is the same budget as in VungleBidResponseListener: the timeout in milliseconds
        // plus the Vungle allowance, divided by the poll interval.
        int sleepCount = (request.getTimeout() * 1000 + AdsSettings.PREPARE_MAX_WAIT_VUNGLE) / AdsSettings.PREPARE_ONE_WAIT;
        while (true) {
            // Checked before the first sleep, so an already prepared video reports without any
            // delay.
            if (bidder.integration.canPlay(null)) {
                break;
            }
            if (sleepCount <= 0) {
                break;
            }
            try {
                Thread.sleep(AdsSettings.PREPARE_ONE_WAIT);
            }
            catch (Exception e) {
            }
            if (bidder.integration.getState() == AdsFillState.NO_FILL) {
                break;
            }
            if (bidder.canSkipWait(request, VungleBidder.cachedEcpm)) {
                break;
            }
            --sleepCount;
        }
        // Unlike the response listener, this floor-raised value is not written back to the shared
        // cache.
        int value = VungleBidder.cachedEcpm;
        if (bidder.integration.getLoadedPlacement() != null) {
            int floorEcpm = bidder.integration.getLoadedPlacement().floor;
            if (floorEcpm > value) {
                value = floorEcpm;
            }
        }
        if (bidder.integration.canPlay(null)) {
            request.onBidResult(listener, value, "");
        }
        else {
            request.onBidFailed(listener, "Has bid but video not prepared / " + bidder.integration.getState());
        }
    }

}
