/*
 * Maps MoPub rewarded-video callbacks onto the shared mediator. Load results set the fill state
 * and videoReady. Show results go to displayListener and to the ads DisplayerFinished report, and
 * then displayListener and displayerCallback are cleared so each show is reported only once. A
 * playback error also resets the state to NONE and calls loadAd to load again.
 */
package com.elravo.giads.mediators.mopub;

import com.elravo.giads.state.AdsFillState;
import com.elravo.giservices.utils.GILogger;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;

import java.util.Set;

class MopubRewardedListener implements MoPubRewardedVideoListener {

    final MopubSdkInitializer owner;

    MopubRewardedListener(MopubSdkInitializer owner) {
        this.owner = owner;
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        GILogger.d("Mopub onRewardedVideoClicked: " + adUnitId);
        // The click is remembered for the DisplayerFinished report made on close or completion.
        // Nothing in this listener resets it.
        this.owner.mediator.clicked = true;
    }

    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        GILogger.d("Mopub onRewardedVideoClosed: " + adUnitId);
        // A completed show was reported and cleared already, so a listener left here means the
        // video was closed before completion.
        if (this.owner.mediator.displayListener != null) {
            this.owner.mediator.videoReady = false;
            this.owner.mediator.displayListener.OnVideoCancelled();
            // The show is reported as not completed, together with whether the user clicked during
            // it.
            this.owner.mediator.ads.DisplayerFinished(this.owner.mediator.displayerCallback, false, this.owner.mediator.clicked);
            this.owner.mediator.displayListener = null;
            this.owner.mediator.displayerCallback = null;
        }
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        GILogger.d("Mopub onRewardedVideoCompleted: " + adUnitIds + " / " + reward);
        if (this.owner.mediator.displayListener != null) {
            this.owner.mediator.videoReady = false;
            this.owner.mediator.displayListener.OnVideoFinished();
            // Passing true marks the show as completed. Clearing the listener just after this is
            // what makes the later close skip the cancel branch.
            this.owner.mediator.ads.DisplayerFinished(this.owner.mediator.displayerCallback, true, this.owner.mediator.clicked);
            this.owner.mediator.displayListener = null;
            this.owner.mediator.displayerCallback = null;
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
        GILogger.d("Mopub onRewardedVideoLoadFailure: " + adUnitId + " / " + errorCode);
        // Only NETWORK_NO_FILL counts as no fill. Every other error code becomes ERROR_LOAD.
        if (errorCode == MoPubErrorCode.NETWORK_NO_FILL) {
            this.owner.mediator.state = AdsFillState.NO_FILL;
        } else {
            this.owner.mediator.state = AdsFillState.ERROR_LOAD;
        }
        this.owner.mediator.videoReady = false;
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        GILogger.d("Mopub onRewardedVideoLoadSuccess: " + adUnitId);
        // A successful load sets HAS_VIDEO, which replaces any earlier NO_FILL or ERROR_LOAD
        // state.
        this.owner.mediator.state = AdsFillState.HAS_VIDEO;
        this.owner.mediator.videoReady = true;
    }

    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        GILogger.d("Mopub onRewardedVideoPlaybackError: " + adUnitId + " / " + errorCode);
        if (this.owner.mediator.displayListener != null) {
            this.owner.mediator.videoReady = false;
            this.owner.mediator.displayListener.OnVideoFailed(errorCode.toString());
            // A playback failure is reported as not completed and not clicked, whatever the
            // clicked flag holds.
            this.owner.mediator.ads.DisplayerFinished(this.owner.mediator.displayerCallback, false, false);
            this.owner.mediator.displayListener = null;
            this.owner.mediator.displayerCallback = null;

        }
        // This runs even when no show is in progress. The state goes back to NONE, and loadAd is
        // called to start over.
        this.owner.mediator.state = AdsFillState.NONE;
        this.owner.mediator.loadAd();
    }

    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        GILogger.d("Mopub onRewardedVideoStarted: " + adUnitId);
        if (this.owner.mediator.displayListener != null) {
            // Only a show that set displayListener is told it started. Readiness does not change
            // until the video closes, completes or fails.
            this.owner.mediator.displayListener.OnVideoStarted();
        }
    }
}
