/*
 * Owns the SDK's persisted state: the network storage and the per-user storages, plus the app key,
 * device info and initial user id or level set through its Builder. Callers build the manager,
 * call load to read both storages from disk and migrate legacy DataStorage and MetricsStorage
 * files into the user storages, then initializeActiveUser to settle the active user, and save to
 * write both storages back. Several methods dereference usersStorages directly and need load to
 * have run first; isReady reports whether both storages are present.
 */
package com.eltenix.core.logic.lifecycle;

import android.content.Context;

import com.eltenix.core.logic.DataStorage;
import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.UsersStorages;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.InstallChecker;
import com.eltenix.core.utils.log.CoreLog;

public class SdkStorageManager {

    /**
     * The Builder creates the manager up front and each with call writes one field into it, so
     * build hands back that same instance every time it is called.
     */
    public static class Builder {
        private SdkStorageManager manager;

        public Builder(Context context) {
            this.manager = new SdkStorageManager(context);
        }

        public Builder withAppKey(String appKey) {
            this.manager.appKey = appKey;
            return this;
        }

        public Builder withInitialUserId(String initialUserId) {
            this.manager.initialUserId = initialUserId;
            return this;
        }

        public Builder withDeviceInfo(String deviceInfo) {
            this.manager.deviceInfo = deviceInfo;
            return this;
        }

        public Builder withInitialLevel(int initialLevel) {
            this.manager.initialLevel = initialLevel;
            return this;
        }

        public SdkStorageManager build() {
            return this.manager;
        }
    }

    private final Context context;
    private UsersStorages usersStorages;
    private NetworkStorage networkStorage;
    private String appKey;
    private String initialUserId;
    /**
     * Zero stands for no initial level; initializeActiveUser passes a level on a first run only
     * when this is non-zero.
     */
    private int initialLevel = 0;
    private String deviceInfo;

    private SdkStorageManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getCustomEventParamsLimit() {
        // Until a network storage is loaded or set, the limit falls back to 10 custom event
        // parameters.
        return networkStorage != null ? networkStorage.getCustomEventParamsCount() : 10;
    }

    public NetworkStorage getNetworkStorage() {
        return networkStorage;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public UsersStorages getUsersStorages() {
        return usersStorages;
    }

    public String getActiveUserId() {
        // Null until load has produced the user storages.
        return usersStorages != null ? usersStorages.getActiveUserId() : null;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setNetworkStorage(NetworkStorage networkStorage) {
        this.networkStorage = networkStorage;
    }

    /**
     * Needs load to have run, since usersStorages is dereferenced at once.
     */
    public void initializeActiveUser() {
        // On a first run with no stored users, an explicit initial user id wins and is cleared
        // after use; otherwise the empty id is used, with the initial level only when one was
        // given.
        if (usersStorages.getUsersCount() == 0) {
            if (initialUserId != null) {
                usersStorages.setActiveUserId(initialUserId);
                initialUserId = null;
            } else if (initialLevel != 0) {
                usersStorages.setActiveUserId("", initialLevel);
            } else {
                usersStorages.setActiveUserId("");
            }
        } else {
            // With users already stored, a missing initial id becomes the empty string before the
            // update, and the initial level is applied as the current level, zero included.
            if (initialUserId == null) {
                initialUserId = "";
            }
            usersStorages.updateActiveUserId(initialUserId);
            usersStorages.updateCurrentLevel(initialLevel);
            usersStorages.getInfoIfNotExist();
        }
        // These steps run in both branches, after the active user is settled, and a new install is
        // flagged on the user storages when InstallChecker reports one.
        usersStorages.clearNotClosedProgression();
        usersStorages.checkForChangeIds();
        if (InstallChecker.isNewInstall(context)) {
            usersStorages.setNewInstall(true);
        }
    }

    public boolean isReady() {
        return usersStorages != null && networkStorage != null;
    }

    public boolean isTrackingAvailable() {
        return usersStorages.isTrackingAvailable();
    }

    public void load() {
        // Both storages are read with the same true flag and names that save writes them with;
        // migration runs after usersStorages exists because it writes into it.
        networkStorage = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.NAME, true);
        usersStorages = IOUtils.loadStorage(context, UsersStorages.class, "UsersStorages", true);
        migrateLegacyStorages();
    }

    public void save() {
        try {
            IOUtils.saveStorage(context, networkStorage, NetworkStorage.NAME, true);
            IOUtils.saveStorage(context, usersStorages, "UsersStorages", true);
        } catch (Exception e) {
            CoreLog.d("ElteNix", e.getMessage());
        }
    }

    public void sendMetricsIfReady() {
        if (isReady()) {
            usersStorages.sendMetrics(context, networkStorage);
        }
    }

    public void setTrackingAvailable(boolean value) {
        usersStorages.setTrackingAvailable(value);
    }

    /**
     * Runs only when a legacy DataStorage file exists: its user id and level are copied into the
     * legacy metrics storage, both are filed under that user id, and the saved advertising id and
     * udids carry over. Deleting both legacy files afterwards stops the migration from running
     * again on the next load.
     */
    private void migrateLegacyStorages() {
        if (IOUtils.isStorageExist(context, DataStorage.NAME)) {
            DataStorage dataStorage = IOUtils.loadDataStorage(context);
            MetricsStorage metricsStorage = IOUtils.loadStorage(context, MetricsStorage.class, "MetricsStorage", true);

            String userId = dataStorage.getUserId();

            metricsStorage.setUserId(userId);
            metricsStorage.setLevel(dataStorage.getLevel(), null, false);

            usersStorages.putDataStorage(userId, dataStorage);
            usersStorages.putMetricsStorage(userId, metricsStorage);
            usersStorages.setSavedAdvertisingId(dataStorage.getSavedAdvertisingId());
            usersStorages.setSavedUdids(dataStorage.getSavedUdids());

            IOUtils.deleteStorage(context, DataStorage.NAME);
            IOUtils.deleteStorage(context, "MetricsStorage");
        }
    }
}
