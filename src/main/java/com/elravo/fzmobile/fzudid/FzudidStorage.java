/*
 * Caches, in static fields, the fzudid of one server host. The ids are read from private shared
 * preferences named by PREFS_NAME and keyed by the host's string form. init must run before
 * getFzudid, which throws until it has. saveFzudid stores the id of any host and refreshes the
 * cache only when that host is the current one.
 */
package com.elravo.fzmobile.fzudid;

import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.fzmobile.exceptions.FzException;

import java.net.URI;

/**
 * Keeps the fzudid, the device id the server hands out at login, one per server host. init picks
 * the host whose id getFzudid returns.
 */
public final class FzudidStorage {
    private static final String PREFS_NAME = "fzudid";

    public static volatile boolean supported = false;

    private static volatile String fzudid;
    private static volatile URI currentHost;

    private FzudidStorage() {}

    public static void init(Context context, URI host) {
        currentHost = host;
        // A null host leaves no cached id, but it still marks the storage as supported.
        fzudid = host == null ? null : prefs(context).getString(host.toString(), null);
        supported = true;
    }

    public static String getFzudid() throws FzException {
        if (!supported) {
            throw new FzException("fzudid storage is not initialized");
        }
        return fzudid;
    }

    public static void saveFzudid(Context context, String value, URI host) throws FzException {
        if (context == null || host == null) {
            throw new FzException("no context or host to save the fzudid for");
        }
        // commit writes synchronously and returns false on failure. That failure becomes an
        // exception before the cache is touched.
        if (!prefs(context).edit().putString(host.toString(), value).commit()) {
            throw new FzException("fzudid was not saved");
        }
        if (host.equals(currentHost)) {
            fzudid = value;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
