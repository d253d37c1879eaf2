/*
 * Routes WebView page events to the owning JsWebView. Each finished or failed load fires any
 * pending PageCallback registered under the URL's host and path, and is forwarded to the view's
 * listener. Links load inside the same view, while URLs starting with the bridge prefix are
 * swallowed.
 */
package com.elravo.fzmobile.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.logging.Logger;

class PageWebViewClient extends WebViewClient {

	private final JsWebView webView;
	
	private final Logger logger = Logger.getLogger("JSWebClient");
	
	public PageWebViewClient(final JsWebView webView) {
		super();
		if (webView == null)
			throw new NullPointerException("WebView must not be null");
		this.webView = webView;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true for bridge URLs stops the WebView from navigating to them.
		if (url.startsWith(JsWebView.WEB_VIEW_JAVASCRIPT_BRIDGE))
			return true;
		else {
			// Other URLs are loaded here and true is returned, so navigation stays in this view.
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		// The listener hears of the finish before the callback fires.
		this.webView.getListener().onPageFinished(this.webView, url);
		try {
			URI uri = new URI(url);
			final PageCallback callback = this.webView.takeCallback(uri);
			if (callback != null)
				callback.onLoadFinished();
		} catch (URISyntaxException e) {
			// When URI cannot parse the URL, no callback fires, so its registration stays pending.
			return;
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		this.webView.getListener().onPageStarted(this.webView, url, favicon);
	}
	
	@Override
	public void onReceivedError(final WebView view, final int errorCode, 
			final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	
		final String message = MessageFormat.format("Failed to load {0}, due to errorCode: {1}, description: {2}.", 
				failingUrl, errorCode, description);
		logger.warning(message);
		
		try {
			final URI uri = new URI(failingUrl);
			// Because takeCallback removes the entry, a page that errors and then finishes fires
			// only onLoadFailed.
			final PageCallback callback = this.webView.takeCallback(uri);
			if (callback != null)
				callback.onLoadFailed();
		} catch (URISyntaxException e) {
			;
		}
		// Unlike onPageFinished, the listener is told after the callback.
		this.webView.getListener().onReceivedError(this.webView, failingUrl, errorCode);
	}
}
