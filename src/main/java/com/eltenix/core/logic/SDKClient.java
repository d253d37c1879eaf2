/*
 * Lazily made singleton whose public methods all lock on the one instance. Until init builds the
 * storage manager, the user id and level wait in pending fields and every other metric is dropped
 * by isTracking. init loads, sets up and saves the storage, then registers the session tracker.
 * After that, session, level and event calls write to the active user's metrics storage.
 */
package com.eltenix.core.logic;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.logic.lifecycle.ActivitySessionTracker;
import com.eltenix.core.logic.lifecycle.SdkStorageManager;
import com.eltenix.core.utils.log.CoreLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the SDK's storage and session tracking. Metrics are recorded for the active user in memory;
 * they are saved when a session ends and when the app asks to send the buffered events.
 */
public class SDKClient {

    /**
     * Created by getInstance on first use and never replaced.
     */
    private static SDKClient instance;

    private SdkStorageManager storageManager;
    // The user id and level told before init, handed to the storage as its initial ones
    private String pendingUserId;
    /**
     * Stays 0 unless setCurrentLevel runs before init.
     */
    private int pendingLevel;
    /**
     * endSession reports whole seconds since this, e.g. 95400 ms gives 95 by integer division.
     */
    private long sessionStartTime;

    public static synchronized SDKClient getInstance() {
        if (instance == null) {
            instance = new SDKClient();
        }
        return instance;
    }

    /**
     * A second init for the same application is ignored.
     */
    public synchronized void init(Context context, String appKey) {
        Context appContext = context.getApplicationContext();
        // Comparing application contexts makes a repeat init from another activity of the same app
        // do nothing; a different context builds a new manager and registers another tracker.
        if (storageManager != null && storageManager.getContext() == appContext) {
            return;
        }
        // The pending id and level go in even when nothing was told, as null and 0.
        storageManager = new SdkStorageManager.Builder(appContext)
                .withAppKey(appKey)
                .withInitialUserId(pendingUserId)
                .withInitialLevel(pendingLevel)
                .withDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE)
                .build();
        // The storage is loaded, its active user set up and the result saved, all before the
        // tracker is registered.
        storageManager.load();
        storageManager.initializeActiveUser();
        storageManager.save();
        // The tracker opens the first session itself.
        ((Application) appContext).registerActivityLifecycleCallbacks(new ActivitySessionTracker());
    }

    public synchronized void startSession() {
        sessionStartTime = System.currentTimeMillis();
        Map<String, Object> params = new HashMap<>();
        params.put("device", storageManager.getDeviceInfo());
        addEvent("sessionStart", params);
    }

    public synchronized void endSession() {
        Map<String, Object> params = new HashMap<>();
        params.put("length", (System.currentTimeMillis() - sessionStartTime) / 1000);
        addEvent("sessionEnd", params);
        // Ending a session also saves the storages, so this end event is written along with the
        // rest.
        sendBufferedEvents();
    }

    public synchronized void sendBufferedEvents() {
        // Before init nothing happens; metrics are saved first and then handed on to be sent.
        if (storageManager != null) {
            storageManager.save();
            storageManager.sendMetricsIfReady();
        }
    }

    public synchronized void setUserId(String userId) {
        if (storageManager == null) {
            pendingUserId = userId;
        } else {
            // A null id becomes "", which UsersStorages ignores and keeps the active user; before
            // init even null is stored as pending.
            storageManager.getUsersStorages().updateActiveUserId(userId != null ? userId : "");
        }
    }

    public synchronized void setCurrentLevel(int level) {
        if (storageManager == null) {
            pendingLevel = level;
        } else {
            // Goes to the active user's storage, where a level of 0 or below is ignored.
            storageManager.getUsersStorages().updateCurrentLevel(level);
        }
    }

    public synchronized void levelUp(int level) {
        // Unlike setCurrentLevel, a level-up before init is not kept, because isTracking drops it.
        if (isTracking()) {
            storageManager.getUsersStorages().getActiveMetricsStorage().setLevel(level, null, true);
        }
    }

    public synchronized void customEvent(String eventName, CustomEventParams params) {
        if (isTracking()) {
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("name", eventName);
            // The limit caps the parameter count: with 10, an event given 12 keeps the first 10
            // put.
            eventParams.put("params", params.toJson(storageManager.getCustomEventParamsLimit()));
            storageManager.getUsersStorages().getActiveMetricsStorage().addEvent("customEvent", eventParams);
        }
    }

    public synchronized void addEvent(String code, Map<String, Object> params) {
        if (isTracking()) {
            storageManager.getUsersStorages().getActiveMetricsStorage().addEvent(code, params);
        }
    }

    /**
     * Metrics are dropped before init and while tracking is switched off.
     */
    private boolean isTracking() {
        // The manager must exist and be ready before the tracking switch is consulted.
        if (storageManager == null || !storageManager.isReady()) {
            CoreLog.d("ElteNix", "Metric dropped: the SDK is not initialized");
            return false;
        }
        return storageManager.isTrackingAvailable();
    }
}
