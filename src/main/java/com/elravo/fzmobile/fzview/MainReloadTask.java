/*
 * Reloads the current mainUri on the main thread after clearing the error and navigation flags.
 * The view is kept invisible until MainShowTask reveals it.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

import com.elravo.fzmobile.webview.JsWebView;

class MainReloadTask implements Runnable {
	final MainController controller;

	MainReloadTask(MainController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.errorShown = false;
		controller.navigated = false;
		JsWebView webView = controller.getWebView();
		controller.resumeWebView();
		webView.loadPage(controller.mainUri);
		webView.setVisibility(View.INVISIBLE);
	}
}
