/*
 * Makes the event web view visible and lays both it and FzView out again. It gives focus first to
 * FzView and then to the web view, and tells observers the view is shown.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class ShowEventTask implements Runnable {
    final EventViewController controller;
    ShowEventTask(EventViewController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.getWebView().setVisibility(View.VISIBLE);
        this.controller.getWebView().requestLayout();
        this.controller.getFzView().requestLayout();
        this.controller.getFzView().requestFocus();
        this.controller.getWebView().requestFocus();
        this.controller.getFzView().getObservable().dispatchShow();
    }
}
