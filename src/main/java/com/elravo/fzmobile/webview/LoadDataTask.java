/*
 * Runnable that loadPage hands to the UI thread. It shows the loader HTML with the page's scheme,
 * host and port as base URL, and passes no encoding or history URL.
 */
package com.elravo.fzmobile.webview;

class LoadDataTask implements Runnable {
	
	final JsWebView webView;
	
	private final String baseUrl;
	private final String html;
	
	LoadDataTask(JsWebView webView, String baseUrl, String html) {
		this.webView = webView;
		this.baseUrl = baseUrl;
		this.html = html;
	}

	@Override
	public void run() {
		this.webView.loadDataWithBaseURL(this.baseUrl, this.html, "text/html", null, null);
	}
}
