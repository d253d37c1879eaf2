package com.elravo.fzmobile.webview;

import android.graphics.Bitmap;

/**
 * Interface for listening for page events and back key presses of a JsWebView.
 */
public interface WebViewListener {
	public void onPageFinished(JsWebView view, String url);
	public void onReceivedError(JsWebView view, String url, int errorCode);
	public void onPageStarted(JsWebView view, String url, Bitmap favicon);
    public boolean consumeBackKey();
}
