/*
 * Feeds URIs and HTML strings through a queue to a worker thread that loads them one at a time
 * into the notification web view. A semaphore acts as a gate: setGateOpen(true) lets the worker go
 * on, and false makes it block before its next load. Web view work is posted to the UI thread as
 * small tasks (LoadUriTask, ShowWebViewTask, ResetWebViewTask). wakeWaiters releases the worker's
 * wait on the lock, and stop ends the thread.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;

import com.elravo.fzmobile.webview.JsWebView;
import com.elravo.fzmobile.webview.PageCallback;
import com.elravo.fzmobile.webview.WebViewListener;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

class QueuedWebController extends BaseFzViewController implements WebViewListener {
    public static final String WELCOME_PATH = "/notifications/welcome";

    public static final String DATA_SCHEME = "data://";

    private Runnable consumer;

    private final Thread worker;

    /**
     * volatile so the worker sees stop()'s write once the interrupt wakes it.
     */
    volatile boolean running = true;

    /**
     * Starts with no permits, so the worker blocks before its first load until the gate is opened.
     */
    final Semaphore permits = new Semaphore(0);

    final Object lock = new Object();

    /**
     * Untyped queue holding URI and String items; anything else is taken from the queue without a
     * load.
     */
    LinkedBlockingQueue queue;

    public QueuedWebController(FzView view) {
        super(view);
        consumer = new QueueWorker(this);
        queue = new LinkedBlockingQueue();
        // The worker starts in the constructor, so items can be enqueued right away.
        worker = new Thread(consumer);
        worker.start();
    }

    public void enqueueUri(URI uri) {
        queue.offer(uri);
    }

    public void enqueueData(String html) {
        queue.offer(html);
    }

    /**
     * Takes a permit without blocking; returns false when none is left, as after
     * setGateOpen(false).
     */
    public boolean tryTakePermit() {
        return permits.tryAcquire();
    }

    @Override
    public void onPageFinished(JsWebView view, String url) {

    }

    @Override
    public void onPageStarted(JsWebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedError(JsWebView view, String failingUrl, int errorCode) {
        getFzView().runOnUiThread(new LoadErrorTask(this));
    }

    public void setGateOpen(boolean open) {
        if (open) {
            permits.drainPermits();
            // Draining first leaves exactly Integer.MAX_VALUE permits; releasing that many on top
            // of existing permits would exceed the semaphore's maximum count.
            permits.release(Integer.MAX_VALUE);
        } else {
            // Leaves zero permits, so the worker blocks on its next acquire.
            permits.drainPermits();
        }
    }

    /**
     * The interrupt wakes the worker from take, acquire or wait, and running=false makes it return
     * instead of looping.
     */
    void stop() {
        running = false;
        worker.interrupt();
    }

    @Override
    public boolean consumeBackKey() {
        return false;
    }

    final void blankIfIdle() throws InterruptedException {
        // The view is reset only after the last queued item, not between items.
        if (queue.size() == 0) {
            getFzView().runOnUiThread(new ResetWebViewTask(this));
        }
    }

    void loadUri(URI uri, PageCallback callback) {
        getFzView().runOnUiThread(new LoadUriTask(this, uri, callback));
    }

    final void showWebView() throws InterruptedException {
        getFzView().runOnUiThread(new ShowWebViewTask(this));
    }

    @Override
    protected JsWebView getWebView() {
        return getFzView().getWebViewNotification();
    }

    /**
     * A banner came on screen; its view was paused while hidden.
     */
    void onViewShown() {
        resumeWebView();
    }

    void onViewHidden() {
        pauseWebView();
    }

    void wakeWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
