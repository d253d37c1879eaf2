package com.eltenix.push.data.metrics;

/**
 * The metric of a push message received, by its push id.
 */
public class b {

    private final int pushId;

    public b(int pushId) {
        this.pushId = pushId;
    }

    public int getPushId() {
        return pushId;
    }
}
