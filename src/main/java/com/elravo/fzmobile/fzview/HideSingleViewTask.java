/*
 * Hides the single view's web view on the UI thread, forces a relayout, then tells observers
 * through dispatchHide.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class HideSingleViewTask implements Runnable {
    final SingleFzViewController owner;

    @Override
    public void run() {
        owner.getWebView().setVisibility(View.INVISIBLE);
        owner.getWebView().requestLayout();
        owner.getFzView().getObservable().dispatchHide();
    }

    HideSingleViewTask(SingleFzViewController owner) {

        this.owner = owner;
    }
}
