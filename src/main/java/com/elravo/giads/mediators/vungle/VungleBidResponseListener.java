/*
 * Handles the HTTP reply to a Vungle bid request. It reads the eCPM from the JSON body and blocks
 * the calling thread, polling until the integration can play, reports no fill, or the bidder
 * allows it to stop waiting. The bid is raised to the loaded placement's floor and stored in
 * VungleBidder's static cache, which VungleBidWaiter reads later. It is then reported to the
 * Auction as a result or as a failure.
 */
package com.elravo.giads.mediators.vungle;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPListener;

import org.json.JSONObject;

class VungleBidResponseListener implements GIHTTPListener {

    final VungleBidder bidder;
    final Auction request;
    final Bidder listener;

    VungleBidResponseListener(VungleBidder bidder, Auction request, Bidder listener) {
        this.bidder = bidder;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void OnError(String msg) {
        request.onBidFailed(listener, msg);
    }

    @Override
    public void OnSuccess(String content) {
        try {
            JSONObject json = new JSONObject(content);
            double ecpm = json.getDouble("ecpm");
            // Scales to hundredths and truncates, so an ecpm of 1.239 becomes 123.
            int iEcpm = (int) (ecpm * 100d);
            // The auction timeout in seconds is turned into milliseconds, plus an extra Vungle
            // allowance, then divided by one poll interval to give the number of polls.
            int sleepCount = (request.getTimeout() * 1000 + AdsSettings.PREPARE_MAX_WAIT_VUNGLE) / AdsSettings.PREPARE_ONE_WAIT;
            if (json.has("id")) {
                bidder.bidId = json.getString("id");
            }
            while (!bidder.integration.canPlay(null) && sleepCount > 0) {
                try {
                    Thread.sleep(AdsSettings.PREPARE_ONE_WAIT);
                }
                catch (Exception e) {
                }
                if (bidder.integration.getState() == AdsFillState.NO_FILL) {
                    break;
                }
                if (bidder.canSkipWait(request, iEcpm)) {
                    break;
                }
                sleepCount--;
            }
            int value = iEcpm;
            if (bidder.integration.getLoadedPlacement() != null) {
                int floorEcpm = bidder.integration.getLoadedPlacement().floor;
                if (floorEcpm > value) {
                    value = floorEcpm;
                }
            }
            // The cache is written even when the video turns out not to be playable, so later
            // waiters see this bid.
            VungleBidder.cachedEcpm = value;
            VungleBidder.lastCacheDay = VungleBidder.cacheDay();
            if (bidder.integration.canPlay(null)) {
                request.onBidResult(listener, value, "");
            }
            else {
                request.onBidFailed(listener, "Has bid but video not prepared / " + bidder.integration.getState());
            }
        }
        catch (Exception e) {
            // A malformed body or a missing "ecpm" key ends up here as a bid failure.
            request.onBidFailed(listener, e.getMessage());
        }
    }

}
