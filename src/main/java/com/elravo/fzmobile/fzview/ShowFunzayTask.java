/*
 * Opens a location in the main screen. If neither the loading nor the main view is up, it hides
 * the single view, tells observers and shows the loading screen. Then, if the service is absent or
 * not logged in, it stores the request and shows a waiting page. Otherwise it shows the location
 * in the main view and clears the stored request.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.Constants;

import java.util.logging.Level;

class ShowFunzayTask implements Runnable {
    private final Constants.Location location;
    private final String url;
    final FzView view;

    ShowFunzayTask(FzView view, Constants.Location location, String url) {
        this.view = view;
        this.location = location;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            if (!this.view.webViewLoading.isShown() && this.view.webViewMain.getVisibility() != View.VISIBLE) {
                if (this.view.webViewSingle.isShown()) {
                    this.view.controllerSingle.hideSingleView();
                }
                this.view.observable.dispatchShow();
                this.view.controllerLoading.showForLocation(this.location);
            }
            if (this.view.fzService == null || !this.view.fzService.isLoggedIn()) {
                // remember the request until the service is logged in
                this.view.pendingLocation = this.location;
                this.view.pendingUrl = this.url;
                this.view.controllerMain.showWaitingPage();
            }
            else {
                // Asking again for the location already open in a visible main view does nothing.
                if (this.view.webViewMain.getVisibility() == View.VISIBLE
                        && this.location == this.view.currentLocation) {
                    return;
                }
                this.view.currentLocation = this.location;
                this.view.controllerMain.showMain(this.location, this.url);
                this.view.pendingLocation = null;
                this.view.pendingUrl = null;
            }
        } catch (Exception e) {
            // Any failure here, including the remote isLoggedIn call, is logged and not rethrown.
            this.view.logger.log(Level.SEVERE, "Unexpected exception at FzView.showFunzai().loadUrl", e);
        }
    }
}
