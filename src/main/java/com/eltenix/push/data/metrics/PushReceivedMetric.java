package com.eltenix.push.data.metrics;

/**
 * The metric of a push message received, by its push id.
 */
public class PushReceivedMetric {

    private final int pushId;

    public PushReceivedMetric(int pushId) {
        this.pushId = pushId;
    }

    public int getPushId() {
        return pushId;
    }
}
