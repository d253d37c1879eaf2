// Stand-in for the MoPub SDK, which can't be had here: rewarded videos by ad unit. A load fills
// when the ad unit id is set and reports no fill otherwise; a loaded video shows once (started,
// completed, closed), and showing one that isn't loaded is a playback error. Events come on the
// main looper. Only test code may have the player close shows before they complete
// (setTestClosedEarly, private, reached by reflection): started, closed.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;
    private static boolean closedEarly;

    /** For tests only: whether the player closes shows from now on before they complete. */
    private static void setTestClosedEarly(boolean early) {
        closedEarly = early;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        main.post(() -> {
            boolean fill = adUnitId != null && !adUnitId.isEmpty();
            if (fill)
                loaded.add(adUnitId);
            if (listener == null)
                return;
            if (fill)
                listener.onRewardedVideoLoadSuccess(adUnitId);
            else
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        final boolean ready = loaded.remove(adUnitId);
        main.post(() -> {
            if (listener == null)
                return;
            if (!ready) {
                listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                return;
            }
            listener.onRewardedVideoStarted(adUnitId);
            if (!closedEarly)
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("reward", 1));
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
