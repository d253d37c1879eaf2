/*
 * Waits for the Unity mediator to become ready without a fresh bid reply. It then answers the
 * Auction with the price last cached in UnityBidder.cachedEcpm, raised to the best placement floor
 * if that is higher.
 */
package com.elravo.giads.mediators.unity;

import com.elravo.giads.rewarded.Bidder;
import com.elravo.giads.rewarded.auction.Auction;
import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.settings.AdsSettings;

class BidWaitRunnable implements Runnable{
    final UnityBidder bidder;
    final Auction request;
    final Bidder callback;

    BidWaitRunnable(UnityBidder b, Auction r, Bidder c){
        bidder = b;
        request = r;
        callback = c;
    }

    @Override
    public void run() {
        int timeout = request.getTimeout()*1000;
        timeout = timeout + AdsSettings.PREPARE_MAX_WAIT_UNITY;
        int n = timeout/AdsSettings.PREPARE_ONE_WAIT;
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
        // This static value is shared with BidResponseListener, so it holds whatever the most
        // recent bid reply stored.
        int ecpm = UnityBidder.cachedEcpm;
        if (bidder.mediator.isReady()){
            int floor = bidder.mediator.getBestPlacement().floor;
            ecpm = floor>ecpm?floor:ecpm;
            request.onBidResult(callback, ecpm, "");
        } else {
            request.onBidFailed(callback, "Has bid but video not prepared / "+bidder.mediator.getStatus());
        }
    }
}
