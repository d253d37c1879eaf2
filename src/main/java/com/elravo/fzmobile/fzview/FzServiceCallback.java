/*
 * Receives calls from the bound service and turns them into view updates. Init attaches the script
 * interfaces through a task posted to the view, and push token updates are forwarded. Errors show
 * an error page only while a request is waiting and the loading view is shown.
 */
package com.elravo.fzmobile.fzview;

import android.os.RemoteException;

import com.elravo.fzmobile.LocalizedMessages;
import com.elravo.fzmobile.service.FzServiceListener;

class FzServiceCallback extends FzServiceListener.Stub {
    final FzView view;
    FzServiceCallback(FzView view) {
        super();
        this.view = view;
    }

    @Override
    public void onInit() throws RemoteException {
        this.view.post(new AttachJsInterfacesTask(this));
    }

    @Override
    public void onPushTokenUpdated() throws RemoteException {
        this.view.sendStoredPushToken();
    }

    @Override
    public void onError(int errorCode) throws RemoteException {
        if (this.view.pendingLocation != null && this.view.webViewLoading.isShown()) {
            String msg = null;
            // Code 2 selects the auth error text and any other code selects the HTTP error text.
            if (errorCode == 2) {
                msg = LocalizedMessages.getLocalizedMessage(this.view.getContext(), LocalizedMessages.MessageKey.FUNZAY_AUTH_ERROR);
            } else {
                msg = LocalizedMessages.getLocalizedMessage(this.view.getContext(), LocalizedMessages.MessageKey.FUNZAY_HTTP_ERROR);
            }

            this.view.controllerMain.showErrorPage(msg);
        }
    }
}
