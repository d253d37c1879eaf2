/*
 * On the UI thread, calls closeFunzay, tells observers of the show, then makes the single web view
 * visible, relayouts it and gives it focus.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class ShowSingleViewTask implements Runnable {
    final SingleFzViewController owner;

    @Override
    public void run() {
        owner.closeFunzay();
        owner.getFzView().getObservable().dispatchShow();
        owner.getWebView().setVisibility(View.VISIBLE);
        owner.getWebView().requestLayout();
        owner.getWebView().requestFocus(View.FOCUS_DOWN);

    }

    ShowSingleViewTask(SingleFzViewController owner) {
        this.owner = owner;
    }
}
