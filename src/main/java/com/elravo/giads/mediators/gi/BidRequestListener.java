package com.elravo.giads.mediators.gi;

import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

/**
 * Reads the in-house bid server's answer: "ecpm" (scaled by 100), "data" (the creative: a request
 * id for GI_VIDEO_URL or a web page URL), "id" (the impression id) and an optional "payload". The
 * bid is also kept in InhouseBidder's static cache for the day.
 */
class BidRequestListener implements GIHTTPListener {
    final InhouseBidder bidder;
    final BidListener listener;

    BidRequestListener(InhouseBidder bidder, BidListener listener) {
        this.bidder = bidder;
        this.listener = listener;
    }

    @Override
    public void OnError(String error) {
        listener.onBidFailed(error);
    }

    @Override
    public void OnSuccess(String data) {
        int price;
        String creative;
        String adId;
        String payload;
        try {
            JSONObject response = new JSONObject(data);
            price = (int) (response.getDouble("ecpm") * 100.0d);
            creative = response.getString("data");
            adId = response.optString("id", "");
            payload = response.optString("payload", "");
        } catch (Exception e) {
            GILogger.d("GIBidder: no bid: " + e.getMessage());
            listener.onBidFailed(e.getMessage());
            return;
        }
        InhouseBidder.cachedDay = bidder.getDayOfMonth();
        InhouseBidder.cachedPrice = price;
        InhouseBidder.cachedTrackingId = creative;
        InhouseBidder.cachedAdId = adId;
        InhouseBidder.cachedPayload = payload;
        listener.onBidReceived(price, creative, adId, payload);
    }
}
