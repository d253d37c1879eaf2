package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JsWebView;

class LoadUrlTask implements Runnable {
    private final String url;

    final BaseFzViewController controller;

    LoadUrlTask(BaseFzViewController controller, String url) {
        this.controller = controller;
        this.url = url;
    }

    @Override
    public void run() {
        JsWebView web = this.controller.getFzView().getWebViewMain();
        if (web.getVisibility() != View.VISIBLE) {
            web.setVisibility(View.VISIBLE);
            this.controller.getFzView().getControllerMain().onMainViewShown();
        }
        web.loadHtml(this.url);
        web.addJavascriptInterface(this.controller.getFzView().getControllerMain(), "FzClient");
    }
}
