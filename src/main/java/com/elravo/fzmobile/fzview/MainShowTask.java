/*
 * Reveals the main web view on the main thread, lays it out again and gives it focus with a
 * downward direction hint.
 */
package com.elravo.fzmobile.fzview;

import android.view.View;

class MainShowTask implements Runnable {
	final MainController controller;

	MainShowTask(MainController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.getWebView().setVisibility(View.VISIBLE);
		controller.getWebView().requestLayout();
		controller.getWebView().requestFocus(View.FOCUS_DOWN);
	}
}
