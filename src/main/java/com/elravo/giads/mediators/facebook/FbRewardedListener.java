/*
 * Turns the rewarded ad's callbacks into the displayer's request and display results. Load results
 * go to the stored request callback, which is then cleared; show results go to the display
 * listener and to GIAds.DisplayerFinished. Whether a show counts as finished depends on the
 * impressionLogged and completed flags that earlier callbacks set.
 */
package com.elravo.giads.mediators.facebook;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.elravo.giservices.utils.GILogger;

class FbRewardedListener implements RewardedVideoAdListener {

    /**
     * The displayer constructs this listener with itself for both fields; displayer is the
     * reference reported to GIAds.
     */
    final FbRewardedDisplayer owner;
    final FbRewardedDisplayer displayer;

    FbRewardedListener(FbRewardedDisplayer owner, FbRewardedDisplayer displayer) {
        this.owner = owner;
        this.displayer = displayer;
    }

    @Override
    public void onAdClicked(Ad ad) {
        GILogger.d("onAdClicked");
        owner.clicked = true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        GILogger.d("onAdLoaded");
        if (owner.requestCallback != null) {
            owner.requestCallback.onRequestCompleted();
        }
        // Cleared even when already null, so a later error on the same ad cannot fail a request
        // that has already completed.
        owner.requestCallback = null;

    }

    @Override
    public void onError(Ad ad, AdError error) {
        GILogger.d("onError");
        if (owner.displayListener != null) {
            // Once the impression was logged, an error is reported as a finished video
            if (owner.impressionLogged) {
                GILogger.d("onError - overriding error with success");
                if (owner.displayListener != null) {
                    owner.displayListener.OnVideoFinished();
                }
                if (owner.ads != null) {
                    owner.ads.DisplayerFinished(displayer, true, owner.clicked);
                }
                owner.displayListener = null;
            } else {
                // Before an impression, an error is a failed show: the listener gets the message,
                // and GIAds is told of the failed displayer and of a failure for the mediator.
                owner.displayListener.OnVideoFailed(error.getErrorMessage());
                if (owner.ads != null) {
                    owner.ads.DisplayerFinished(displayer, false, owner.clicked);
                }
                owner.displayListener = null;
                owner.ads.Failed(owner.mediator, "FB");

            }
        }
        // A load error also fails any pending request, whether or not a show was in progress.
        if (owner.requestCallback != null) {
            owner.requestCallback.OnRequestFailed(error.getErrorMessage());
        }
        owner.requestCallback = null;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        GILogger.d("onLoggingImpression");
        if (owner.displayListener != null) {
            owner.displayListener.OnVideoStarted();
        }
        // Set even when no display listener is present, so later close and error callbacks treat
        // the ad as seen.
        owner.impressionLogged = true;
    }

    @Override
    public void onRewardedVideoClosed() {
        GILogger.d("onRewardedVideoClosed");
        if (owner.displayListener != null) {
            // A close after an impression is reported to the listener as finished, otherwise as
            // cancelled; GIAds gets success only if onRewardedVideoCompleted ran first. For
            // example, an impression followed by a close without completion gives OnVideoFinished,
            // but DisplayerFinished with success false.
            if (owner.impressionLogged) {
                owner.displayListener.OnVideoFinished();
            } else {
                owner.displayListener.OnVideoCancelled();
            }
        }
        if (owner.ads != null) {
            owner.ads.DisplayerFinished(displayer, owner.completed, owner.clicked);
        }


        owner.displayListener = null;
    }

    @Override
    public void onRewardedVideoCompleted() {
        GILogger.d("onRewardedVideoCompleted");
        owner.completed = true;
    }

}
