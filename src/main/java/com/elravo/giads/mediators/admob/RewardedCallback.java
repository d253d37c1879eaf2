/*
 * Handles the show-side events of an AdMob rewarded ad and reports the outcome to the display
 * pending on the mediator. Earning a reward sets rewardedFetching, and the close event uses that
 * flag to choose between a finished and a cancelled video. Both close and show failure clear the
 * pending display, reset the fill state to NONE and call requestRewarded, so a new load starts
 * after every show attempt.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

class RewardedCallback extends RewardedAdCallback {

    final AdmobMediation mediator;

    RewardedCallback(AdmobMediation mediator) {
        this.mediator = mediator;
    }

    @Override
    public void onRewardedAdOpened() {
        GILogger.d("AdmobIntegration: CreateRewarded: onRewardedAdOpened, mediation adapter responsible: " + mediator.getMediationAdapterName());
        if(mediator.displayListener != null)
            mediator.displayListener.OnVideoStarted();
    }


    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        GILogger.d("AdmobIntegration: CreateRewarded: onUserEarnedReward: " + rewardItem.getAmount() + " of '" + rewardItem.getType()+"'");
        // Marks this viewing as rewarded. onRewardedAdClosed reads the flag to decide the outcome.
        mediator.rewardedFetching = true;
    }

    @Override
    public void onRewardedAdClosed() {
        GILogger.d("AdmobIntegration: CreateRewarded: onRewardedAdClosed, mediation adapter responsible: " + mediator.getMediationAdapterName());
        // Closing after a reward reports OnVideoFinished with success true. Closing early reports
        // OnVideoCancelled with success false. The flag is reset only when a listener was pending.
        if(mediator.rewardedFetching){
            if (mediator.displayListener != null) {
                mediator.rewardedReady = false;
                mediator.displayListener.OnVideoFinished();
                mediator.ads.DisplayerFinished(mediator.pendingDisplayer, true, false);
                mediator.displayListener = null;
                mediator.pendingDisplayer = null;
                mediator.rewardedFetching = false;
            }
        }else{
            if (mediator.displayListener != null) {
                mediator.rewardedReady = false;
                mediator.displayListener.OnVideoCancelled();
                mediator.ads.DisplayerFinished(mediator.pendingDisplayer, false, false);
                mediator.displayListener = null;
                mediator.pendingDisplayer = null;
            }
        }

        // The state is reset before reloading, so it shows no ad held until RewardedLoadCallback
        // reports the new load.
        mediator.state = AdsFillState.NONE;
        mediator.requestRewarded();
    }

    @Override
    public void onRewardedAdFailedToShow(AdError errorCode) {
        GILogger.d("AdmobIntegration: CreateRewarded: onRewardedAdFailedToShow: " + errorCode.getMessage());
        // Cleared first so that a leftover reward flag cannot turn a later close into a success.
        mediator.rewardedFetching = false;
        if (mediator.displayListener != null) {
            mediator.rewardedReady = false;
            mediator.displayListener.OnVideoFailed(errorCode.getMessage());
            mediator.ads.DisplayerFinished(mediator.pendingDisplayer, false, false);
            mediator.displayListener = null;
            mediator.pendingDisplayer = null;
        }
        mediator.state = AdsFillState.NONE;
        mediator.requestRewarded();
    }


}
