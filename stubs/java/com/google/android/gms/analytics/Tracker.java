// Stand-in for a Google Analytics tracker: each hit is logged with the tracking id and the current
// screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "hit " + trackingId + " screen=" + screenName + " " + params);
    }
}
