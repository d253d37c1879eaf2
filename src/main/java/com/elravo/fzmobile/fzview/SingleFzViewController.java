/*
 * Drives the single view's web view. Content arrives through setContent or from cached preferences
 * and is loaded on the UI thread. Scripts sent before the page reports ready are queued and
 * flushed in order once it does. Show and hide commands from the page, and the back key, toggle
 * the view through UI-thread tasks. A ready event from the hidden controller runs a one-shot open
 * set by scheduleOpenOnReady.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.elravo.fzmobile.common.ValueHolder;
import com.elravo.fzmobile.fzview.observer.EventObserver;
import com.elravo.fzmobile.util.PrefsStore;
import com.elravo.fzmobile.webview.JsWebView;
import com.elravo.fzmobile.webview.WebViewListener;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

class SingleFzViewController extends BaseFzViewController implements WebViewListener, EventObserver {
    /**
     * Hash of the last loaded content, which lets a cached load skip identical HTML.
     */
    private int lastHash = 0;
    /**
     * Scripts waiting for this page's ready event, flushed in insertion order.
     */
    private List pending = Collections.synchronizedList(new LinkedList());
    public void runOrQueue(String script) {
        // The flag check and the queuing share the lock with the flush in onEvent, so no script
        // can be queued after the flush and then missed.
        synchronized (pending) {
            if (!(Boolean) readyFlag.get()) {
                pending.add(script);
            } else {
                this.getWebView().evaluateJs(script);
            }
        }
    }

    private volatile ValueHolder readyFlag = new ValueHolder(false);
    private final Logger logger = Logger.getLogger("SingleFzViewController");

    @Override
    public boolean consumeBackKey() {
        // The back key is consumed only while the single view is visible, by hiding it.
        if (getWebView().getVisibility() == View.VISIBLE) {
            hideSingleView();
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(JsWebView view, String url) {

    }

    @Override
    public void onPageStarted(JsWebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onReceivedError(JsWebView view, String failingUrl, int errorCode) {
        logger.log(Level.SEVERE, MessageFormat.format("Http error {0} occured on loading url {1}", errorCode, failingUrl));
    }

    @Override
    public void onEvent(String source, String name) {
        // Only two sources matter: the hidden controller's ready runs onReady, and this class's
        // own ready flushes queued scripts; other events are ignored.
        if (source.equals(HiddenFzViewController.class.getName())) {
            if (name.equals(READY_EVENT)) {
                if (onReady != null) {
                    onReady.run();
                }
            }
        } else if (source.equals(this.getClass().getName())) {
            if (name.equals(READY_EVENT)) {
                synchronized (pending) {
                    // Set before flushing and inside the lock, so runOrQueue calls after this run
                    // directly.
                    readyFlag.set(true);
                    for (String script : (List<String>)pending) {
                        evaluateJs(script);
                    }
                    pending.clear();
                }
            }
        }
    }

    @Override
    protected void dispatchCommand(String method, JSONArray args) {
        if (SHOW_VIEW_EVENT.equals(method)) {
            showSingleView();
        } else if (HIDE_VIEW_EVENT.equals(method)) {
             hideSingleView();
        } else {
            super.dispatchCommand(method, args);
        }
    }

    @Override
    protected JsWebView getWebView() {
        return getFzView().getWebViewSingle();
    }

    void hideSingleView() {
        getFzView().runOnUiThread(new HideSingleViewTask(this));
    }

    boolean isReady() {
        return (Boolean) readyFlag.get();
    }

    boolean loadCachedContent() {
        // Null when nothing was stored; updateContent turns it into empty content.
        String html = PrefsStore.getString(getContext(), SINGLE_VIEW_KEY, null);
        // ready=false lets the hash check skip reloading the same HTML.
        updateContent(html, false);
        // True whenever non-empty content was stored, even when its load was skipped as unchanged.
        return !TextUtils.isEmpty(html);
    }

    void setContent(String content) {
        // Always reloads, even when the content is unchanged.
        updateContent(content, true);
    }

    /**
     * One-shot action for the hidden controller's ready event; set by scheduleOpenOnReady and
     * cleared by OpenOnReadyTask after it runs.
     */
    Runnable onReady = null;

    public SingleFzViewController(FzView view) {
        super(view);
        // Subscribes to the main controller so onEvent receives the ready events.
        view.getController().addObserver(this);
        // Exposes this object to the page's JavaScript as FzClient.
        getWebView().addJavascriptInterface(this, "FzClient");
    }

    /**
     * The hidden page is ready: a view asked for while it was busy opens now.
     */
    void onHiddenControllerReady() {
        if (onReady != null) {
            onReady.run();
        }
    }

    void scheduleOpenOnReady() {
        onReady = new OpenOnReadyTask(this);
    }

    void openSingleView() {
        getFzView().getController().launchEvent(OPEN_SINGLE_VIEW_EVENT, OPEN_JSON);
    }

    void openSingleViewWithoutData() {
        getFzView().getController().launchEvent(OPEN_SINGLE_VIEW_EVENT, OPEN_JSON_NO_DATA);
    }

    void showSingleView() {
        getFzView().runOnUiThread(new ShowSingleViewTask(this));
    }

    private void updateContent(String content, boolean ready) {
        if (content == null) {
            content = "";
        }
        // With ready=false and the same HTML as last time, nothing is reloaded and readyFlag keeps
        // its value.
        if (!ready && content.hashCode() == lastHash) {
            return;
        }
        lastHash = content.hashCode();
        // Cleared before loading, so scripts queue until the new page sends its ready event.
        readyFlag.set(false);
        getFzView().runOnUiThread(new LoadHtmlTask(this, content));
    }

    private static final String HIDE_VIEW_EVENT = "hideView";

    private static final String SINGLE_VIEW_KEY = "singleView";

    /**
     * The two open payloads differ only in doNotLoadData.
     */
    private static final String OPEN_JSON_NO_DATA = "{\"entryPoint\": \"news\", \"doNotLoadData\": true, \"showSplash\": true}";

    private static final String OPEN_JSON = "{\"entryPoint\": \"news\", \"doNotLoadData\": false, \"showSplash\": true}";

    private static final String OPEN_SINGLE_VIEW_EVENT = "openSingleView";

    private static final String SHOW_VIEW_EVENT = "showView";

    private static final String READY_EVENT = "fzclient_ready";

}
