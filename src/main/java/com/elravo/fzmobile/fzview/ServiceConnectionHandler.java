/*
 * Tracks the binding to the background service for the view. On connect it stores the service
 * interface, registers the view's listener and then sends any stored push token. On disconnect it
 * clears the reference, which code such as ShowFunzayTask checks for null.
 */
package com.elravo.fzmobile.fzview;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elravo.fzmobile.service.FzServiceInterface;

class ServiceConnectionHandler implements ServiceConnection {

    final FzView view;

    ServiceConnectionHandler(FzView owner) {
        this.view = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        this.view.fzService = FzServiceInterface.Stub.asInterface(binder);
        this.view.registerServiceListener();
        this.view.sendStoredPushToken();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.view.fzService = null;
    }
}
