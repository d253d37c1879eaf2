/*
 * Runs on the UI thread, posted by QueuedWebController.loadUri, and hands the URI and its page
 * callback to the notification web view through registerCallback.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.webview.PageCallback;

import java.net.URI;

class LoadUriTask implements Runnable {
    final QueuedWebController owner;

    private final URI uri;

    private final PageCallback callback;

    @Override
    public void run() {
        owner.getWebView().registerCallback(uri, callback);
    }

    LoadUriTask(QueuedWebController controller, URI uri, PageCallback callback) {
        owner = controller;
        this.uri = uri;
        this.callback = callback;
    }
}
