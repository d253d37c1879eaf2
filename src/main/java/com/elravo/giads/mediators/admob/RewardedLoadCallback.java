/*
 * Records the result of loading an AdMob rewarded ad on the mediator. Success sets HAS_VIDEO and
 * rewardedReady, and failure clears rewardedReady and sets a failure fill state.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class RewardedLoadCallback extends RewardedAdLoadCallback {

    final AdmobMediation mediator;

    RewardedLoadCallback(AdmobMediation mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onRewardedAdLoaded() {
        GILogger.d("AdmobIntegration: CreateRewarded: onRewardedAdLoaded, mediation adapter responsible: " + mediator.getMediationAdapterName());
        mediator.state = AdsFillState.HAS_VIDEO;
        mediator.rewardedReady = true;
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError adError) {
        GILogger.d("AdmobIntegration: CreateRewarded: onRewardedAdFailedToLoad: " + adError.toString());
        mediator.rewardedReady = false;
        // A no-fill response is recorded separately as NO_FILL, and every other error code becomes
        // ERROR_LOAD.
        if(adError.getCode() == AdRequest.ERROR_CODE_NO_FILL){
            mediator.state = AdsFillState.NO_FILL;
        }else{
            mediator.state = AdsFillState.ERROR_LOAD;
        }
    }
}
