/*
 * Chrome client that copies page console messages to a logger at FINE and, before KitKat, grants
 * app cache quota requests.
 */
package com.elravo.fzmobile.webview;

import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

class LoggingChromeClient extends WebChromeClient {

	private final Logger logger = Logger.getLogger("JSWebChromeClient");
	
	public LoggingChromeClient(JsWebView webView) {
		super();
		if (webView == null)
			throw new NullPointerException("webView must not be null");
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// The line number passes through MessageFormat as a number, so locale grouping applies;
		// 1234 becomes 1,234 in an English locale.
		String message = MessageFormat.format("{0}:{1} {2}", 
				consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
		logger.log(Level.FINE, message);
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the requested storage, so 5 MB requested gives a 10 MB quota; from KitKat
		// on, this method does not call the updater.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) 
			quotaUpdater.updateQuota(requiredStorage * 2);
	}
}
