/*
 * Loads the given HTML into the main web view. If the view is hidden, it is made visible first and
 * the main controller is told it was shown.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JsWebView;

class LoadUrlTask implements Runnable {
    private final String html;

    final BaseFzViewController controller;

    LoadUrlTask(BaseFzViewController controller, String html) {
        this.controller = controller;
        this.html = html;
    }

    @Override
    public void run() {
        JsWebView web = this.controller.getFzView().getWebViewMain();
        if (web.getVisibility() != View.VISIBLE) {
            web.setVisibility(View.VISIBLE);
            this.controller.getFzView().getControllerMain().onMainViewShown();
        }
        web.loadHtml(this.html);
        // The interface is added again after loading so the new page can reach the main controller
        // as FzClient.
        web.addJavascriptInterface(this.controller.getFzView().getControllerMain(), "FzClient");
    }
}
