// Stand-in for the AWS Mobile Analytics SDK's AnalyticsEvent
// (com.amazonaws.mobileconnectors.amazonmobileanalytics), which can't be had here. The SDK build the
// code is written against has its members renamed to letters: a(name, value) adds an attribute,
// b(name, value) a metric.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String type;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final Map<String, Double> metrics = new LinkedHashMap<String, Double>();

    AnalyticsEvent(String type) {
        this.type = type;
    }

    public AnalyticsEvent a(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public AnalyticsEvent b(String name, double value) {
        metrics.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        return type + " " + attributes + " " + metrics;
    }
}
