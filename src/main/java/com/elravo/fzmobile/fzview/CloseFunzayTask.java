/*
 * Closes whichever screen is up: the main web view if it is visible, otherwise the loading screen
 * if it is shown. When neither is up it returns without logging or dispatching a hide. Observers
 * therefore hear of a hide only when something was actually closed.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import java.util.logging.Level;

class CloseFunzayTask implements Runnable {
    final BaseFzViewController controller;

    CloseFunzayTask(BaseFzViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            if (this.controller.getFzView().getWebViewMain().getVisibility() == View.VISIBLE) {
                this.controller.getFzView().getControllerMain().hideMain();
            } else if (this.controller.getFzView().getControllerLoading().isLoadingShown()) {
                this.controller.getFzView().getControllerLoading().onLoadingClose();
            } else {
                return;
            }
            this.controller.LOGGER.log(Level.FINE, "closeFunzay");
            this.controller.getFzView().getObservable().dispatchHide();
        } catch (RuntimeException e) {
            this.controller.LOGGER.log(Level.SEVERE, "Some error at BaseFzViewController.closeFunzay", e);
        }
    }

}
