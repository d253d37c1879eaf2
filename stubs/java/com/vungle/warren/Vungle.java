// Stand-in for the Vungle SDK (6.x), which can't be had here: start, load and play. A start needs
// an app id. The stand-in has no dashboard, so every non-empty placement reference id is valid, and
// a load of one fills. A loaded placement plays once (start, viewed, rewarded, end completed, end);
// playing one that isn't loaded is an error. Events come on the main looper.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Vungle {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;

    public static void init(final String appId, Context context, final InitCallback callback) {
        main.post(() -> {
            initialized = appId != null && !appId.isEmpty();
            if (initialized)
                callback.onSuccess();
            else
                callback.onError(new VungleException(VungleException.INVALID_APP_ID, "Invalid app id"));
        });
    }

    public static Collection<String> getValidPlacements() {
        return new AbstractSet<String>() {
            @Override
            public boolean contains(Object placementId) {
                return initialized && placementId instanceof String && !((String) placementId).isEmpty();
            }

            @Override
            public Iterator<String> iterator() {
                return loaded.iterator();
            }

            @Override
            public int size() {
                return loaded.size();
            }
        };
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        main.post(() -> {
            if (!initialized) {
                callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED, "Vungle is not initialized"));
            } else if (getValidPlacements().contains(placementId)) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE, "No fill"));
            }
        });
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        final boolean ready = loaded.remove(placementId);
        main.post(() -> {
            if (!ready) {
                callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY, "Ad is not loaded"));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, false);
            callback.onAdEnd(placementId);
        });
    }
}
