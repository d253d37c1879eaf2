// Stand-in for the Facebook SDK 4.x access token, which can't be had here. The current token is
// kept in memory; each change reaches the started AccessTokenTrackers. A refresh gives the current
// token a new value with the same user and permissions, on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccessToken {
    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<AccessTokenTracker>();
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String accessToken, String applicationId, String userId, Collection<String> permissions, Collection<String> declinedPermissions) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
        // A null permissions or declinedPermissions collection throws here, while the SDK takes
        // null as an empty set.
        this.permissions = new HashSet<String>(permissions);
        this.declinedPermissions = new HashSet<String>(declinedPermissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = currentAccessToken;
        currentAccessToken = accessToken;
        // Trackers are called at once on the caller's thread, even when the token is unchanged,
        // while the SDK tells them by local broadcast and only on a change.
        for (AccessTokenTracker tracker : trackers)
            tracker.onCurrentAccessTokenChanged(old, accessToken);
    }

    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AccessToken old = currentAccessToken;
                if (old == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                    return;
                }
                setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString().replace("-", ""), old.applicationId, old.userId, old.permissions, old.declinedPermissions));
                callback.OnTokenRefreshed(currentAccessToken);
            }
        });
    }

    public String getToken() { return token; }

    public String getApplicationId() { return applicationId; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    public Set<String> getDeclinedPermissions() { return declinedPermissions; }
}
