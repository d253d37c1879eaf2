// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which can't be had here.
// There is no Remote Config server: a fetch succeeds and brings no values, so the active config
// stays empty and getString gives "" as for any missing key.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    /** The active config; with no server nothing ever fills it. */
    private final Map<String, String> active = new HashMap<String, String>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return new Task<Void>(null);
    }

    /** Nothing new was fetched, so nothing changes. */
    public Task<Boolean> activate() {
        return new Task<Boolean>(null);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<String, FirebaseRemoteConfigValue>();
        for (Map.Entry<String, String> e : active.entrySet())
            all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
        return all;
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<String>();
        for (String key : active.keySet())
            if (key.startsWith(prefix))
                keys.add(key);
        return keys;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
