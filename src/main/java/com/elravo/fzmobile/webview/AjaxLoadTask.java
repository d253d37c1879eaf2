/*
 * Runs on the UI thread to show HTML returned by a page's ajax request. The request URL is used as
 * the base, so relative references resolve against it, and the load is logged at FINE.
 */
package com.elravo.fzmobile.webview;

import java.util.logging.Level;

class AjaxLoadTask implements Runnable {
	
	final JsWebView webView;
	
	private final String baseUrl;
	private final String html;
	
	AjaxLoadTask(JsWebView webView, String baseUrl, String html) {
		this.webView = webView;
		this.baseUrl = baseUrl;
		this.html = html;
	}

	@Override
	public void run() {
		this.webView.logger.log(Level.FINE, this.baseUrl+" loaded with ajax");
		this.webView.loadDataWithBaseURL(this.baseUrl, this.html, "text/html", null, null);
	}
}
