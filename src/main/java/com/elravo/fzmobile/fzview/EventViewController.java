/*
 * Controls the event web view and is exposed to its page as FzClient. Scripts arrive through
 * dispatchCallback or enqueueScript. They are queued while the controller is paused, an event is
 * in progress, or the loading or main view is up; otherwise EventPageLoadTask loads one.
 * closeEvent hides the view through CloseEventTask, whose flushQueue starts the next queued
 * script. Status codes go back to a named function through the hidden view.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.elravo.fzmobile.webview.JsWebView;
import com.elravo.fzmobile.webview.WebViewListener;

import java.text.MessageFormat;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

class EventViewController extends BaseFzViewController implements WebViewListener {

    private ConcurrentLinkedQueue<String> scriptQueue;
    /**
     * Set by enqueueScript when it posts a page load and cleared by closeEvent. While it is set,
     * new scripts are queued and canDispatch reports CODE_BLOCKED, so only one event page is
     * handled at a time.
     */
    private volatile boolean closing;
    /**
     * Set when showEvent is called while the view cannot be shown; popPause calls showEvent again
     * once the pause depth reaches 0.
     */
    private volatile boolean showPending;
    /**
     * Nesting count of pushPause calls. It starts at 1, so nothing is dispatched or shown until
     * the first popPause, and it is kept from going below 0.
     */
    private volatile int pauseDepth;
    /**
     * Name of the page function that sendStatus calls once and then clears; null means no status
     * is reported.
     */
    private String pendingCallbackName;
    /**
     * Sent through sendStatus: 200 after a script is queued or posted, 122 while paused, 121 for
     * an event in progress, a pending show or an active director, 120 while the loading, main or
     * single view is up.
     */
    public static final int CODE_OK = 200;
    public static final int CODE_NOT_READY = 120;
    public static final int CODE_BLOCKED = 121;
    public static final int CODE_PAUSED = 122;
    public static final int CODE_DEFERRED = 123;

    final Logger logger = Logger.getLogger("EventViewController");

    public EventViewController(FzView fzView) {
        super(fzView);
        this.scriptQueue = new ConcurrentLinkedQueue<String>();
        this.closing = false;
        this.showPending = false;
        this.pauseDepth = 1;
        this.pendingCallbackName = null;
    }

    @JavascriptInterface
    public void closeEvent() {
        // The flag is cleared before the hide runs, so the flushQueue at the end of CloseEventTask
        // posts the next script instead of queueing it again.
        this.closing = false;
        this.getFzView().postToMainThread(new CloseEventTask(this));
    }

    @JavascriptInterface
    public void showEvent() {
        // The view is shown only when the controller is not paused and no loading, main or single
        // view is up. Otherwise the request is remembered for popPause.
        if (this.pauseDepth > 0 ||
            getFzView().getControllerLoading().isLoadingShown() ||
            getFzView().getWebViewMain().getVisibility() == View.VISIBLE ||
            getFzView().getWebViewSingle().isShown()) {
            this.showPending = true;
            return;
        }

        this.showPending = false;
        this.logger.log(Level.FINE, "showEvent");
        this.getFzView().postToMainThread(new ShowEventTask(this));
    }

    public void pushPause() {
        this.pauseDepth++;
    }

    public void popPause() {
        this.pauseDepth--;
        if (this.pauseDepth < 0) {
            this.pauseDepth = 0;
        }
        // Only the call that brings the depth to 0 resumes work, and a pending show takes priority
        // over the queue. Example: from the initial 1, one pushPause makes 2, and two popPause
        // calls are needed before anything runs.
        if (this.pauseDepth == 0) {
            if (this.showPending) {
                this.showEvent();
            } else {
                this.flushQueue();
            }
        }
    }

    /**
     * Returns true only if nothing blocks a new script. On failure it reports the first reason
     * that applies, so a controller that is both paused and blocked reports CODE_PAUSED.
     */
    private boolean canDispatch() {
        if (this.pauseDepth > 0) {
            this.sendStatus(CODE_PAUSED);
            return false;
        }
        if (this.closing || this.showPending) {
            this.sendStatus(CODE_BLOCKED);
            return false;
        }
        if (this.getFzView().getControllerLoading().isLoadingShown() ||
            this.getFzView().getWebViewMain().getVisibility() == View.VISIBLE ||
            this.getFzView().getWebViewSingle().isShown()) {
            this.sendStatus(CODE_NOT_READY);
            return false;
        }
        if (NativeHelper.isDirectorActive()) {
            this.sendStatus(CODE_BLOCKED);
            return false;
        }
        return true;
    }

    void dispatchCallback(String script, String callbackName) {
        // The name is stored before canDispatch so that a refusal is reported to it; on success
        // CODE_OK follows the queueing.
        this.pendingCallbackName = callbackName;
        if (this.canDispatch()) {
            this.enqueueScript(script);
            this.sendStatus(CODE_OK);
        }
    }

    void dispatchScript(String filename, String arg, String callbackName) {
        // An empty name counts as no callback, so no status is reported.
        this.pendingCallbackName = "".equals(callbackName) ? null : callbackName;
        if (this.canDispatch()) {
            NativeHelper.runScriptResource(filename, arg);
        }
    }

    void enqueueScript(String script) {
        // Queues the script while an event is in progress, while paused, or while the loading or
        // main view is up. Otherwise it marks an event in progress and posts the page load, so at
        // most one load is posted until closeEvent clears the flag.
        if (this.closing || this.pauseDepth != 0 ||
            this.getFzView().getControllerLoading().isLoadingShown() ||
            this.getFzView().getWebViewMain().getVisibility() == View.VISIBLE) {
            this.scriptQueue.offer(script);
            return;
        }
        this.closing = true;
        this.getFzView().postToMainThread(new EventPageLoadTask(this, script));
    }

    void sendStatus(int status) {
        String callbackName = this.pendingCallbackName;
        if (callbackName != null) {
            // The codes are all below 1000, so MessageFormat adds no digit grouping; for example,
            // callback cb and CODE_OK give ;cb(200);.
            String js = MessageFormat.format(";{0}({1});", callbackName, status);
            this.getFzView().getControllerHidden().evaluateJs(js);
            this.pendingCallbackName = null;
        }
    }

    final void flushQueue() {
        // Starts at most one queued script; the next one waits for the following flushQueue from
        // CloseEventTask or popPause.
        if (!scriptQueue.isEmpty()) {
            enqueueScript(scriptQueue.poll());
        }
    }

    @Override
    public void onPageFinished(JsWebView view, String url) {
        // The interface is added again after each page load so the event page can call closeEvent
        // and showEvent.
        this.getWebView().addJavascriptInterface(this, "FzClient");
    }

    @Override
    public void onPageStarted(JsWebView view, String url, Bitmap favicon) {
        // empty
    }

    @Override
    public void onReceivedError(JsWebView view, String description, int errorCode) {
        // A load error closes the event so that queued scripts can proceed.
        this.closeEvent();
    }

    @Override
    public boolean consumeBackKey() {
        // The back key is always consumed; the page's own closeEvent function handles it.
        this.evaluateJs(";closeEvent();");
        return true;
    }

    @Override
    protected JsWebView getWebView() {
        return getFzView().getWebViewEvent();
    }
}
