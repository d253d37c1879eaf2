/*
 * Shows the rewarded video for rewardedUnitId if the mediator reports it ready. Otherwise it fails
 * the pending show at once and clears both show fields.
 */
package com.elravo.giads.mediators.mopub;

import com.mopub.mobileads.MoPubRewardedVideos;

class MopubRewardedShowRunnable implements Runnable {

    final MopubMediator mediator;

    MopubRewardedShowRunnable(MopubMediator mediator) {
        this.mediator = mediator;
    }

    @Override
    public void run() {
        if (this.mediator.isVideoReady()) {
            MoPubRewardedVideos.showRewardedVideo(this.mediator.rewardedUnitId);
        } else {
            if (this.mediator.displayListener != null) {
                this.mediator.displayListener.OnVideoFailed("Video is not prepared for displayer");
            }
            // This report is made even when displayListener is null, so the displayer callback
            // still learns the show ended, as not completed and not clicked.
            this.mediator.ads.DisplayerFinished(this.mediator.displayerCallback, false, false);
            this.mediator.displayListener = null;
            this.mediator.displayerCallback = null;
        }
    }
}
