/*
 * Handles the HTTP reply to a Unity bid. It parses the price and stores it in static UnityBidder
 * fields. It then polls the mediator until a video is ready, no fill is reported, the bidder
 * allows skipping, or the step count runs out, and answers the Auction with onBidResult or
 * onBidFailed for the given Bidder.
 */
package com.elravo.giads.mediators.unity;

import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIHTTPListener;

import org.json.JSONObject;

class BidResponseListener implements GIHTTPListener{
    final UnityBidder bidder;
    final Auction request;
    final Bidder callback;

    BidResponseListener(UnityBidder b, Auction r, Bidder c){
        bidder = b;
        request = r;
        callback = c;
    }

    @Override
    public void OnError(String s) {
        request.onBidFailed(callback, s);
    }

    @Override
    public void OnSuccess(String s) {
        try{
            JSONObject obj = new JSONObject(s);
            // The price is scaled by 100 and truncated, so 1.237 becomes 123; a missing or
            // non-numeric ecpm throws and ends in onBidFailed below.
            int ecpm = (int)(obj.getDouble("ecpm")*100.0);

            int timeout = request.getTimeout()*1000;
            timeout = timeout + AdsSettings.PREPARE_MAX_WAIT_UNITY;
            // The poll count is the timeout in seconds converted to milliseconds, plus the extra
            // Unity wait, divided by the sleep step.
            int n = timeout/AdsSettings.PREPARE_ONE_WAIT;

            if (obj.has("id")){
                bidder.bidId = obj.getString("id");
            }
            UnityBidder.cachedEcpm = ecpm;
            UnityBidder.cachedDay = UnityBidder.cacheDay();
            // This loop sleeps on the thread that delivered OnSuccess, which stays blocked until
            // it ends.
            while (!bidder.mediator.isReady() && n>0){
                try{
                    Thread.sleep(AdsSettings.PREPARE_ONE_WAIT);
                }catch (Exception e){}
                if (bidder.mediator.getStatus() == AdsFillState.NO_FILL){
                    break;
                }
                if (bidder.canSkipWait(request, UnityBidder.cachedEcpm)){
                    break;
                }
                n--;
            }
            if (bidder.mediator.isReady()){
                int floor = bidder.mediator.getBestPlacement().floor;
                // The reported price is the higher of bid and floor, so a bid of 80 with a floor
                // of 100 reports 100.
                ecpm = floor>ecpm?floor:ecpm;
                request.onBidResult(callback, ecpm, "");
            } else {
                request.onBidFailed(callback, "Has bid but video not prepared / "+bidder.mediator.getStatus());
            }

        }catch (Exception e){
            request.onBidFailed(callback, e.getMessage());
        }
    }
}
