/*
 * Runs a script in the main web view only when it is visible and the main controller reports no
 * page loading. Otherwise the script is dropped, not queued, so a script posted during a load
 * never runs.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class RunScriptIfVisibleTask implements Runnable {
    final BaseFzViewController controller;
    private final String script;

    RunScriptIfVisibleTask(BaseFzViewController controller, String script) {
        this.controller = controller;
        this.script = script;
    }

    @Override
    public void run() {
        if (this.controller.getFzView().getWebViewMain().getVisibility() == View.VISIBLE
                && !this.controller.getFzView().getControllerMain().isPageLoading()) {
            this.controller.getFzView().getWebViewMain().evaluateJs(this.script);
        }
    }
}
