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
        if (!this.view.controllerHidden.isBusy()) {
            if (this.view.controllerSingle.hasPage()) {
                this.view.controllerSingle.restorePage();
                this.view.controllerSingle.show();
            }
            else {
                this.view.controllerLoading.showLoading(Constants.Location.PAGE_EMPTY);
                this.view.controllerSingle.show();
            }
        }
        else {
            this.view.controllerSingle.showLater();
        }
    }
}
