/*
 * Listens for Android connectivity-change broadcasts and calls GIServices.OnInternetAvailable
 * whenever a broadcast does not flag lost connectivity. It registers itself on construction using
 * the service's context. pause and resume toggle registration, checking the registered flag so
 * neither takes effect twice in a row.
 */
package com.elravo.giservices.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.elravo.giservices.GIServices;

public class InternetReceiver extends BroadcastReceiver {

    /**
     * True only after registerReceiver returned without throwing; unregister clears it first, even
     * if unregisterReceiver then fails.
     */
    private boolean registered;
    private GIServices service;

    public InternetReceiver(GIServices service) {
        this.service = service;
        registered = false;
        // Registering here means the receiver is active from construction; call pause to stop it.
        register(service.GetContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GILogger.d("GIInternetReceiver got intent " + intent.getAction());
        // A missing extra counts as connected, and each repeated broadcast calls the service
        // again.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (!noConnectivity) {
            GILogger.d("Internet available");
            service.OnInternetAvailable();
        }
    }

    public void pause(Context context) {
        if (registered)
            unregister(context);
    }
    public void resume(Context context) {
        if (!registered)
            register(context);
    }

    public void register(Context context) {
        GILogger.d("Registering internet receiver");
        try {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // Reached only if registerReceiver did not throw; a failure leaves the flag false, so
            // a later resume tries again.
            registered = true;
        } catch (Exception e) {
            GILogger.d("Failed to register receiver: " + e.getMessage());
        }
    }

    public void unregister(Context context) {
        GILogger.d("Unregistering internet receiver");
        registered = false;
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            GILogger.d("Failed to unregister receiver: " + e.getMessage());
        }
    }
}
