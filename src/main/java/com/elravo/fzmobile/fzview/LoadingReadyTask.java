package com.elravo.fzmobile.fzview;

import android.view.View;

class LoadingReadyTask implements Runnable {
	final LoadingController controller;

	LoadingReadyTask(LoadingController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Runs 200 ms after onPageFinished and reveals the newly loaded page.
		controller.getWebView().addJavascriptInterface(controller, "FzClient");
		controller.getWebView().setVisibility(View.VISIBLE);
		// The spinner stays visible only for the built-in page, where contentHash is 0.
		controller.getFzView().getProgressLoading()
				.setVisibility(controller.contentHash == 0 ? View.VISIBLE : View.INVISIBLE);
		controller.getWebView().requestLayout();
	}
}
