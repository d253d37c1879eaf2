// Stand-in for the AWS Mobile Analytics SDK's MobileAnalyticsManager
// (com.amazonaws.mobileconnectors.amazonmobileanalytics), which can't be had here. As in the SDK
// build the code uses, a(context, appId, poolId) gets or creates the manager of an app, a() gives its
// event client and b() its session client.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> managers = new HashMap<String, MobileAnalyticsManager>();
    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient(eventClient);

    private MobileAnalyticsManager() {
    }

    public static synchronized MobileAnalyticsManager a(Context context, String appId, String identityPoolId) {
        if (context == null || appId == null || appId.isEmpty())
            throw new IllegalArgumentException("context and app id are required");
        MobileAnalyticsManager manager = managers.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            managers.put(appId, manager);
        }
        return manager;
    }

    public EventClient a() {
        return eventClient;
    }

    public SessionClient b() {
        return sessionClient;
    }
}
