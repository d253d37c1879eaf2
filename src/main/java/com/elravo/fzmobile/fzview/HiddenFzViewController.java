/*
 * Drives the hidden JsWebView that hosts the SDK page script, and runs scripts in it only once
 * that page is ready. Scripts passed to runOrQueueScript wait in pendingScripts until onEvent
 * receives "fzclient_ready" from a source named after this class. Then onSDKStart runs, sdkReady
 * is set, the single controller is told, and the queue is flushed in insertion order.
 * reloadHiddenWebView clears sdkReady and loads the host's /scripts path, so scripts queue again
 * until the next ready event. Resume and pause calls are sent only while ready, and token-update
 * events set the push registration flag through PushRegistrar.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;

import com.elravo.fzmobile.fzview.observer.EventObserver;
import com.elravo.fzmobile.gcm.PushRegistrar;
import com.elravo.fzmobile.webview.JsWebView;
import com.elravo.fzmobile.webview.WebViewListener;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class HiddenFzViewController extends BaseFzViewController implements
	WebViewListener, EventObserver {

    /**
     * Each constant is a full JavaScript call statement, handed as-is to evaluateJs.
     */
    public static final String ON_SDK_START = "onSDKStart();";
    public static final String ON_SDK_RESUME = "onSDKResume();";
    public static final String ON_SDK_PAUSE = "onSDKPause();";
    public static final String ON_JS_WEBVIEW_READY = "onJSWebViewReady();";

    private static final long INITIAL_RETRY_DELAY_MS = 5000;

    private static final float RETRY_BACKOFF_FACTOR = 1.5f;
    private static final long MAX_RETRY_DELAY_MS = 60000;

    private final Logger logger = Logger.getLogger("HiddenFzViewController");
    /**
     * Volatile because the resume and pause senders read it without taking the pendingScripts
     * lock.
     */
    private volatile boolean sdkReady = false;

    volatile long retryDelayMs = INITIAL_RETRY_DELAY_MS;

    private List pendingScripts = Collections.synchronizedList(new LinkedList());


    public HiddenFzViewController(FzView fzView) {
	super(fzView);
	// Registers with the FzView's controller so that onEvent receives its events.
	fzView.getController().addObserver(this);
    }

    @Override
    public boolean consumeBackKey() {
	return false;
    }

    @Override
    public void onPageStarted(JsWebView webView, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(JsWebView webView, String url) {
	getWebView().addJavascriptInterface(this, "FzClient");
    }

    @Override
    public void onReceivedError(JsWebView webView, String url, int errorCode) {
	new RetryThread(this).start();
    }

    /**
     * Method to invoke onSDKResume method in JavaScript
     */
    public void sendResumeToWebView() {
        if (sdkReady) {
            getFzView().getWebViewHidden().evaluateJs(ON_SDK_RESUME);
        }
    }

    /**
     * Method to invoke onSDKPause method in JavaScript
     */
    public void sendPauseToWebView() {
        if (sdkReady) {
            getFzView().getWebViewHidden().evaluateJs(ON_SDK_PAUSE);
        }
    }

    /**
     * Method to reload Hidden WebView
     */
    public void reloadHiddenWebView() {
        URI uri = resolveScriptsUrl();
        // Cleared before loading so that runOrQueueScript queues again until the reloaded page
        // reports fzclient_ready.
        sdkReady = false;
        getFzView().getWebViewHidden().loadUrl(uri.toString());
    }

    public void runOrQueueScript(String script) {
	// The lock makes the sdkReady check and the add atomic against the flush in onEvent, which
	// sets sdkReady under the same lock, so no script is queued after the queue has been emptied.
	synchronized (pendingScripts) {
	    if (!sdkReady) {
		pendingScripts.add(script);
	    } else {
		getWebView().evaluateJs(script);
	    }
	}
    }

    @Override
    public void onEvent(String source, String message) {
        // Events from any other source are ignored.
        if (source.equals(getClass().getName())) {
	    if (message.equals("fzclient_ready")) {
		evaluateJs(ON_SDK_START);
		synchronized (pendingScripts) {
		    sdkReady = true;
		    getFzView().getControllerSingle().onHiddenControllerReady();
		    Iterator iterator = pendingScripts.iterator();
		    while (iterator.hasNext()) {
			evaluateJs((String) iterator.next());
		    }
		    pendingScripts.clear();
		}
            } else if (message.equals("rpc_token_update_error")) {
                PushRegistrar.setRegisteredOnServer(getContext(), false);
            } else if (message.equals("rpc_token_update_sucess")) {
                PushRegistrar.setRegisteredOnServer(getContext(), true);
            }
	}
    }

    @Override
    protected JsWebView getWebView() {
	return getFzView().getWebViewHidden();
    }

    boolean isSdkReady() {
	return sdkReady;
    }

    private URI resolveScriptsUrl() {
	URI uri = null;
	try {
	    URI fullURI = getFzView().getHost();
	    uri = fullURI.resolve("/scripts");
	} catch (Exception e) {
	    logger.log(Level.SEVERE, "Unexpected exception at FzView.loadHiddenWebviewUrl", e);
	}
	return uri;
    }
}
