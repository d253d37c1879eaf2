/*
 * Runs once the service reports it is initialized. It exposes each web view's controller to that
 * view's page scripts under the name FzClient, resets the single view and reloads the hidden view.
 * It then replays a location request that was stored while the service was not logged in.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class AttachJsInterfacesTask implements Runnable {
    final FzServiceCallback listener;

    AttachJsInterfacesTask(FzServiceCallback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.view.webViewEvent.addJavascriptInterface(this.listener.view.controllerEvent, "FzClient");

        this.listener.view.webViewMain.addJavascriptInterface(this.listener.view.controllerMain, "FzClient");

        this.listener.view.webViewHidden.addJavascriptInterface(this.listener.view.controllerHidden, "FzClient");

        this.listener.view.webViewNotification.addJavascriptInterface(this.listener.view.controllerNotification, "FzClient");

        this.listener.view.controllerSingle.setContent(null);
        this.listener.view.controllerHidden.reloadHiddenWebView();
        if (this.listener.view.pendingLocation != null) {
            // A stored request is replayed only while the main view is visible or the loading
            // screen is shown.
            if (this.listener.view.webViewMain.getVisibility() == View.VISIBLE || this.listener.view.controllerLoading.isLoadingShown()) {
                this.listener.view.currentLocation = null;
                this.listener.view.showFunzayWithMessage(this.listener.view.pendingLocation, this.listener.view.pendingUrl);
            }
        }
    }
}
