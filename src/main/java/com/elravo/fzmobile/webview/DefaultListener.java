/*
 * No-op listener that JsWebView starts with. It ignores page events and never consumes the back
 * key, so the view handles back presses itself.
 */
package com.elravo.fzmobile.webview;

import android.graphics.Bitmap;

public class DefaultListener implements WebViewListener {

	@Override
	public void onPageFinished(JsWebView jsWebView, String url) {}

	@Override
	public void onReceivedError(JsWebView jsWebView, String url, int errorCode) {}

	@Override
	public void onPageStarted(JsWebView jsWebView, String url, Bitmap favicon) {}

	@Override
	public boolean consumeBackKey() {
		return false;
	}
}
