package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JsWebView;

/**
 * A notification page failed to load: the banner is blanked and hidden, and the queue worker
 * moves on to the next one.
 */
class LoadErrorTask implements Runnable {
    final QueuedWebController owner;

    LoadErrorTask(QueuedWebController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JsWebView webView = owner.getWebView();
        webView.loadUrl("about:blank");
        webView.setVisibility(View.INVISIBLE);
        owner.onViewHidden();
        owner.wakeWaiters();
    }
}
