/*
 * On the UI thread, clears the notification web view to about:blank, hides it, relayouts it and
 * then lets the controller pause it through onViewHidden.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JsWebView;

class ResetWebViewTask implements Runnable {
    final QueuedWebController owner;

    @Override
    public void run() {
        JsWebView webView = owner.getWebView();
        webView.loadUrl("about:blank");
        webView.setVisibility(View.INVISIBLE);
        webView.requestLayout();
        owner.onViewHidden();
    }

    ResetWebViewTask(QueuedWebController owner) {
        this.owner = owner;
    }
}
