package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Every user the game has named on this device, each with its own metrics, and which one is
 * active. Metrics are always recorded for the active user.
 */
public class UsersStorages implements Serializable {

    private String activeUserId = "";
    // User id -> that user's metrics
    private final LinkedHashMap<String, MetricsStorage> metricsStorages = new LinkedHashMap<>();
    // User id -> the data the older single-user storage held for that user
    private final HashMap<String, DataStorage> dataStorages = new HashMap<>();
    private boolean trackingAvailable = true;
    private boolean newInstall;
    private String savedAdvertisingId;
    private HashMap<String, String> savedUdids;

    public String getActiveUserId() {
        return activeUserId;
    }

    public int getUsersCount() {
        return metricsStorages.size();
    }

    public MetricsStorage getActiveMetricsStorage() {
        return metricsStorages.get(activeUserId);
    }

    public void setActiveUserId(String userId) {
        activeUserId = userId;
        getInfoIfNotExist();
    }

    public void setActiveUserId(String userId, int level) {
        setActiveUserId(userId);
        updateCurrentLevel(level);
    }

    /**
     * An empty id means the game has not named its user yet, so the active user stays.
     */
    public void updateActiveUserId(String userId) {
        if (!userId.isEmpty() && !userId.equals(activeUserId)) {
            setActiveUserId(userId);
        }
    }

    /**
     * Level 0 means the game has not told a level, so the stored one stays.
     */
    public void updateCurrentLevel(int level) {
        if (level > 0) {
            getActiveMetricsStorage().setLevel(level, null, false);
        }
    }

    /**
     * Makes the metrics storage of the active user when it has none yet.
     */
    public void getInfoIfNotExist() {
        if (!metricsStorages.containsKey(activeUserId)) {
            MetricsStorage metricsStorage = new MetricsStorage();
            metricsStorage.setUserId(activeUserId);
            metricsStorages.put(activeUserId, metricsStorage);
        }
    }

    public void clearNotClosedProgression() {
        // The SDK records no progression that has a start and an end, so none is left open.
    }

    public void checkForChangeIds() {
        // The SDK reads no device ids of its own: the saved ones only come from the older storage.
    }

    /**
     * A new install is recorded once, as an "install" metric of the active user.
     */
    public void setNewInstall(boolean newInstall) {
        if (newInstall && !this.newInstall) {
            getActiveMetricsStorage().addEvent("install", new HashMap<String, Object>());
        }
        this.newInstall = newInstall;
    }

    public boolean isTrackingAvailable() {
        return trackingAvailable;
    }

    public void setTrackingAvailable(boolean trackingAvailable) {
        this.trackingAvailable = trackingAvailable;
    }

    /**
     * The SDK names no server for its metrics, so they stay stored (and are saved with this
     * storage) and are only counted in the log here.
     */
    public void sendMetrics(Context context, NetworkStorage networkStorage) {
        for (MetricsStorage metricsStorage : metricsStorages.values()) {
            CoreLog.d("ElteNix", "Metrics of user '" + metricsStorage.getUserId() + "' waiting to be sent: " + metricsStorage.getEvents().size());
        }
    }

    public void putDataStorage(String userId, DataStorage dataStorage) {
        dataStorages.put(userId, dataStorage);
    }

    /**
     * The first user put becomes the active one, as the older storage held a single user.
     */
    public void putMetricsStorage(String userId, MetricsStorage metricsStorage) {
        if (metricsStorages.isEmpty()) {
            activeUserId = userId;
        }
        metricsStorages.put(userId, metricsStorage);
    }

    public void setSavedAdvertisingId(String savedAdvertisingId) {
        this.savedAdvertisingId = savedAdvertisingId;
    }

    public void setSavedUdids(HashMap<String, String> savedUdids) {
        this.savedUdids = savedUdids;
    }
}
