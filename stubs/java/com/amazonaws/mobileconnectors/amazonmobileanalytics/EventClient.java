// Stand-in for the AWS Mobile Analytics SDK's event client
// (com.amazonaws.mobileconnectors.amazonmobileanalytics), which can't be had here; the code reaches
// it only through MobileAnalyticsManager.a(), so this name is the stand-in's own. b(type) creates an
// event, a(event) records it, i() submits the recorded events, which the stand-in logs under the tag
// "AWSAnalytics" in place of uploading them.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final List<AnalyticsEvent> recorded = new ArrayList<AnalyticsEvent>();

    EventClient() {
    }

    public AnalyticsEvent b(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void a(AnalyticsEvent event) {
        recorded.add(event);
    }

    public synchronized void i() {
        for (AnalyticsEvent event : recorded)
            Log.i("AWSAnalytics", "submit " + event);
        recorded.clear();
    }
}
