package com.elravo.giads.mediators.facebook;

import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

/**
 * Run through GIAsync by FacebookBidder. It posts the OpenRTB bid request to BIDDER_URL and answers
 * the auction with the first bid of the response: its price in cents, and its markup as the data
 * the displayer loads.
 */
class FacebookBidRequest implements Runnable, GIHTTPListener {
    final FacebookBidder bidder;
    final Auction auction;
    final Bidder listener;

    FacebookBidRequest(FacebookBidder bidder, Auction auction, Bidder listener) {
        this.bidder = bidder;
        this.auction = auction;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The bidder token is the buyer id of the request, so there is no bid without it.
        if (bidder.integration == null || bidder.integration.getBidderToken().isEmpty()) {
            auction.onBidFailed(listener, "No bidder token");
            return;
        }
        String body = bidder.buildBidRequest(bidder.integration.getActivity(), bidder.integration.getPlacementId(), bidder.integration.getAppId(), AdsSettings.BIDDER_TIMEOUT);
        if (body.isEmpty()) {
            auction.onBidFailed(listener, "Failed to prepare bid");
            return;
        }
        GILogger.d("FB bid request: " + body);
        new GIHTTPHelper(AdsSettings.BIDDER_URL).SetPostData(body).MakeRequest(false, this);
    }

    @Override
    public void OnError(String reason) {
        // A response without a bid (HTTP 204) ends here too.
        auction.onBidFailed(listener, reason);
    }

    @Override
    public void OnSuccess(String response) {
        try {
            JSONObject bid = new JSONObject(response).getJSONArray("seatbid").getJSONObject(0).getJSONArray("bid").getJSONObject(0);
            bidder.winUrl = bid.optString("nurl", null);
            bidder.lossUrl = bid.optString("lurl", null);
            // A loss reported before the loss URL was known is sent now.
            if (bidder.lossPending) {
                bidder.lossPending = false;
                bidder.setStatus(bidder.pendingLossReason);
            }
            auction.onBidResult(listener, (int) (bid.getDouble("price") * 100.0), bid.getString("adm"));
        } catch (Exception e) {
            auction.onBidFailed(listener, e.getMessage());
        }
    }
}
