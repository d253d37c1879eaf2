/*
 * Hides the event web view by blanking its page, making it invisible, pausing it and dropping the
 * hardware layer. It then notifies observers of the hide and starts the next queued script, if
 * any. Runtime errors are logged, not thrown.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JsWebView;

import java.util.logging.Level;

class CloseEventTask implements Runnable {
    final EventViewController controller;
    CloseEventTask(EventViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            JsWebView web = this.controller.getWebView();
            // Loading about:blank replaces the event page before the view is paused.
            web.loadUrl("about:blank");
            web.setVisibility(View.INVISIBLE);
            web.requestLayout();
            this.controller.pauseWebView();
            this.controller.setHardwareLayerEnabled(false);
            this.controller.getFzView().getObservable().dispatchHide();
            // flushQueue runs last, so the next queued script starts only after the view is
            // hidden.
            this.controller.flushQueue();
            this.controller.logger.log(Level.FINE, "closeEvent");
        } catch (RuntimeException e) {
            this.controller.logger.log(Level.SEVERE, "Some error at EventViewController.closeEvent", e);
        }
    }
}
