// Stand-in for the Fyber SDK entry point, which can't be had here: start() records that the SDK
// was started for an app id; requesters refuse to run before that.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {
    private static boolean started;

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public void start() {
        started = appId != null && !appId.isEmpty() && !appId.equals("0");
        Log.i("Fyber", "start appId=" + appId + " userId=" + userId + " started=" + started);
    }

    public static boolean isStarted() {
        return started;
    }
}
