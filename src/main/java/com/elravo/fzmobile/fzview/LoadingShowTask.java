package com.elravo.fzmobile.fzview;

import android.view.View;

class LoadingShowTask implements Runnable {
	final LoadingController controller;
	private final String html;

	LoadingShowTask(LoadingController controller, String html) {
		this.controller = controller;
		this.html = html;
	}

	@Override
	public void run() {
		// New html keeps the web view hidden until LoadingReadyTask reveals it.
		if (html != null) {
			controller.getWebView().setVisibility(View.INVISIBLE);
			controller.getWebView().loadDataWithBaseURL("", html, "text/html", "UTF-8", null);
			controller.getWebView().addJavascriptInterface(controller, "FzClient");
			controller.getFzView().getProgressLoading().setVisibility(View.VISIBLE);
		} else {
			// Null html reuses the loaded page. The spinner shows only for the built-in page.
			controller.getWebView().setVisibility(View.VISIBLE);
			controller.getFzView().getProgressLoading()
					.setVisibility(controller.contentHash == 0 ? View.VISIBLE : View.INVISIBLE);
		}

		controller.getLoadingView().setVisibility(View.VISIBLE);
		controller.getLoadingView().requestLayout();
		controller.resumeWebView();
	}
}
