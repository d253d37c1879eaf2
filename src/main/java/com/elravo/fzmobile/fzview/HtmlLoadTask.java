/*
 * Loads a queued HTML string into the notification controller's web view, with the view's host as
 * base URL, then asks the controller to show the web view.
 */
package com.elravo.fzmobile.fzview;

class HtmlLoadTask implements Runnable {
    final QueueWorker worker;

    private final Object content;

    @Override
    public void run() {
        // The item arrives as an Object from the untyped queue, so it is turned back into a String
        // here.
        worker.owner.getWebView().loadDataWithBaseURL(worker.owner.getFzView().getHost().toString(), content.toString(), "text/html", null, null);
        try {
            worker.owner.showWebView();
        } catch (InterruptedException ignored) {
        }
    }

    HtmlLoadTask(QueueWorker worker, Object content) {
        this.worker = worker;
        this.content = content;
    }
}
