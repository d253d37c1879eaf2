package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.core.utils.log.LogLevel;
import com.eltenix.push.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry points for the app. Calls made before init are dropped, except the user id and
 * level, which init takes over.
 */
public class ElteNix {

    public static void setLogLevel(LogLevel level) {
        CoreLog.setLogLevel(level);
    }

    /**
     * Starts the analytics client and the push manager. The secret key would sign requests to the
     * SDK's server; as the SDK names no server, it is not kept.
     */
    public static void init(Context context, String apiKey, String secretKey) {
        SDKClient.getInstance().init(context, apiKey);
        PushManager.getInstance().init(context);
    }

    public static String getSdkVersion() {
        return "1.14.8";
    }

    public static void sendBufferedEvents() {
        SDKClient.getInstance().sendBufferedEvents();
    }

    public static void realPayment(String orderId, float price, String productId, String currency) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("price", price);
        params.put("productId", productId);
        params.put("currency", currency);
        SDKClient.getInstance().addEvent("realPayment", params);
    }

    public static void setUserId(String userId) {
        SDKClient.getInstance().setUserId(userId);
    }

    public static void setCurrentLevel(int level) {
        SDKClient.getInstance().setCurrentLevel(level);
    }

    public static void levelUp(int level) {
        SDKClient.getInstance().levelUp(level);
    }

    /**
     * step is the tutorial step done; -1 tells the tutorial started and -2 that it finished.
     */
    public static void tutorialCompleted(int step) {
        Map<String, Object> params = new HashMap<>();
        params.put("step", step);
        SDKClient.getInstance().addEvent("tutorial", params);
    }

    public static void customEvent(String eventName, CustomEventParams params) {
        SDKClient.getInstance().customEvent(eventName, params);
    }
}
