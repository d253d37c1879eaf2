/*
 * Page callback for queue worker loads: a failed load wakes the worker so it moves on to the next
 * item, and a finished load shows the notification web view.
 */
package com.elravo.fzmobile.fzview;

import com.elravo.fzmobile.webview.EmptyPageCallback;

class WorkerCallback extends EmptyPageCallback {
    final QueueWorker worker;

    @Override
    public void onLoadFailed() {
        worker.owner.wakeWaiters();
    }

    @Override
    public void onLoadFinished() {
        try {
            worker.owner.showWebView();
        } catch (InterruptedException ignored) {
        }
    }

    WorkerCallback(QueueWorker worker) {
        this.worker = worker;
    }
}
