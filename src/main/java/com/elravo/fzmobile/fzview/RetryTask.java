/*
 * Runnable that RetryThread posts to the main thread to reload the owner's hidden web view.
 */
package com.elravo.fzmobile.fzview;

class RetryTask implements Runnable {

    final RetryThread thread;

    RetryTask(RetryThread retryThread) {
        this.thread = retryThread;
    }

    @Override
    public void run() {
        thread.owner.reloadHiddenWebView();
    }

}
