// Stand-in for the Unity Ads SDK (3.x; not the engine, com.unity3d.player), which can't be had
// here: start and show. Every Unity Ads game has the two default placements "video" and
// "rewardedVideo"; after a start with a game id both load and are reported ready, and a start
// without one fails. A ready placement shows once (start, finish COMPLETED) and then loads again;
// showing any other placement finishes with ERROR. Events come on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum UnityAdsError { INVALID_ARGUMENT, SHOW_ERROR }

    private static final List<String> DEFAULT_PLACEMENTS = Arrays.asList("video", "rewardedVideo");
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsListener listener;

    public static void initialize(Activity activity, final String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        main.post(() -> {
            if (gameId == null || gameId.isEmpty()) {
                listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "No game id");
                return;
            }
            for (String placementId : DEFAULT_PLACEMENTS)
                load(placementId, PlacementState.NOT_AVAILABLE);
        });
    }

    public static void show(Activity activity, final String placementId) {
        main.post(() -> {
            if (listener == null)
                return;
            if (!ready.remove(placementId)) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                listener.onUnityAdsFinish(placementId, FinishState.ERROR);
                return;
            }
            changeState(placementId, PlacementState.READY, PlacementState.WAITING);
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            load(placementId, PlacementState.WAITING);
        });
    }

    private static void load(String placementId, PlacementState from) {
        ready.add(placementId);
        changeState(placementId, from, PlacementState.READY);
        listener.onUnityAdsReady(placementId);
    }

    private static void changeState(String placementId, PlacementState from, PlacementState to) {
        if (listener instanceof IUnityAdsExtendedListener)
            ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(placementId, from, to);
    }
}
