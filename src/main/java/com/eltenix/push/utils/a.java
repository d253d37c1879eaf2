package com.eltenix.push.utils;

import android.content.Context;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.push.data.metrics.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Records push metrics with the analytics client, for its active user.
 */
public class a {

    public static void a(Context context, b metric) {
        Map<String, Object> params = new HashMap<>();
        params.put("pushId", metric.getPushId());
        SDKClient.getInstance().addEvent("pushReceived", params);
    }
}
