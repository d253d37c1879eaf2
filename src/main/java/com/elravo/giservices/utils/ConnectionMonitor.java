package com.elravo.giservices.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elravo.giservices.GIServices;

/**
 * Reads the device's active network. getConnectionState gives 0 with no connection, 1 for Wi-Fi,
 * 2 for mobile data and 3 for any other network; it is attached to the stats telemetry.
 */
public class ConnectionMonitor {
    private final ConnectivityManager connectivityManager;

    public ConnectionMonitor(Context context, GIServices services) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public int getConnectionState() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }
}
