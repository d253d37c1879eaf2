/*
 * Closes the main screen and opens the single view. If the SDK is ready, the single view shows
 * cached content, or else opens behind the loading screen for the empty page. If the SDK is not
 * ready, opening is scheduled for later.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.Constants;

class HandleBackTask implements Runnable {
    final FzView view;
    HandleBackTask(FzView view) {
        this.view = view;
    }
    @Override
    public void run() {
        this.view.controllerMain.closeFunzay();
        if (this.view.controllerHidden.isSdkReady()) {
            if (this.view.controllerSingle.loadCachedContent()) {
                this.view.controllerSingle.openSingleView();
            }
            else {
                this.view.controllerLoading.showForLocation(Constants.Location.PAGE_EMPTY);
                this.view.controllerSingle.openSingleView();
            }
        }
        else {
            this.view.controllerSingle.scheduleOpenOnReady();
        }
    }
}
