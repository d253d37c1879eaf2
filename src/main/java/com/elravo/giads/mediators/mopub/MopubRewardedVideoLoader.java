/*
 * A runnable that asks MoPub to load a rewarded video for the mediator's rewardedUnitId. The
 * result arrives through the rewarded-video listener set during SDK setup.
 */
package com.elravo.giads.mediators.mopub;

import com.mopub.mobileads.MoPubRewardedVideos;

class MopubRewardedVideoLoader implements Runnable {

    final MopubMediator mediator;

    MopubRewardedVideoLoader(MopubMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        MoPubRewardedVideos.loadRewardedVideo(this.mediator.rewardedUnitId);
    }
}
