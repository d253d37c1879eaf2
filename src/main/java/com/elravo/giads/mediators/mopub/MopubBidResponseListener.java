/*
 * Handles the HTTP bid response for a rewarded MoPub auction. It parses the ecpm, stores it in
 * MopubBidder's shared static cache along with the day, and then polls the mediator until the
 * rewarded video is ready. Polling also stops on no-fill, when the auction already holds a higher
 * bid, or when the time budget runs out. Last, it reports a result or a failure to the Auction.
 * OnSuccess blocks its calling thread for the whole poll.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPListener;

import org.json.JSONObject;

class MopubBidResponseListener implements GIHTTPListener {
    final MopubBidder bidder;
    final Auction request;
    final Bidder listener;

    MopubBidResponseListener(MopubBidder mopubBidder, Auction auction, Bidder bidder) {
        this.bidder = mopubBidder;
        this.request = auction;
        this.listener = bidder;
    }

    @Override
    public void OnError(String error) {
        this.request.onBidFailed(this.listener, error);
    }

    @Override
    public void OnSuccess(String data) {
        try {
            JSONObject response = new JSONObject(data);
            // The ecpm is scaled by 100 and truncated. For example, 1.234 becomes 123.
            int value = (int) (response.getDouble("ecpm") * 100.0d);
            // The budget in ms is the MoPub prepare wait plus the auction timeout in seconds times
            // 1000. Dividing by the per-sleep wait gives the number of sleeps, for example 6000 /
            // 500 = 12.
            int totalTime = AdsSettings.PREPARE_MAX_WAIT_MOPUB + (this.request.getTimeout() * 1000);
            int checks = totalTime / AdsSettings.PREPARE_ONE_WAIT;
            if (response.has("id")) {
                this.bidder.bidId = response.getString("id");
            }
            // The cache is written before waiting, so a later startBidding on the same day can
            // reuse the bid even if this wait fails.
            this.bidder.cachedValue = value;
            this.bidder.cachedDay = MopubBidder.cacheDay();
            while (!this.bidder.integration.isVideoReady() && checks > 0) {
                try {
                    Thread.sleep(AdsSettings.PREPARE_ONE_WAIT);
                } catch (Exception ex) {
                }
                if (this.bidder.integration.getErrorState() == AdsFillState.NO_FILL) {
                    break;
                }
                // Stop waiting once another bidder already beats this value.
                if (this.bidder.shouldSkipWait(this.request, value)) {
                    break;
                }
                checks--;
            }
            // Readiness is checked again because the loop can end by no-fill, by being outbid or
            // by running out of checks.
            if (this.bidder.integration.isVideoReady()) {
                this.request.onBidResult(this.listener, value, "");
            } else {
                this.request.onBidFailed(this.listener, "Has bid but video not prepared / " + this.bidder.integration.getErrorState());
            }
        } catch (Exception ex2) {
            // Bad JSON or a missing ecpm fails the bid with the exception message.
            this.request.onBidFailed(this.listener, ex2.getMessage());
        }
    }
}
