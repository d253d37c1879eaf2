package com.elravo.fzmobile.fzview;

import android.view.View;

class LoadingHideTask implements Runnable {
	final LoadingController controller;

	LoadingHideTask(LoadingController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// The overlay's web view is paused while hidden and resumed by LoadingShowTask.
		controller.getLoadingView().setVisibility(View.INVISIBLE);
		controller.getLoadingView().requestLayout();
		controller.pauseWebView();
	}
}
