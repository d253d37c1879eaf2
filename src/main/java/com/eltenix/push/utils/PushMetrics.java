package com.eltenix.push.utils;

import android.content.Context;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.data.metrics.PushReceivedMetric;

import java.util.HashMap;
import java.util.Map;

/**
 * Records push metrics with the analytics client, for its active user.
 */
public class PushMetrics {

    public static void recordReceived(Context context, PushReceivedMetric metric) {
        Map<String, Object> params = new HashMap<>();
        params.put("pushId", metric.getPushId());
        SDKClient.getInstance().addEvent("pushReceived", params);
    }
}
