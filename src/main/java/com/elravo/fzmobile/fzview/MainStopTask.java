/*
 * Stops the main web view's current load on the main thread; cancelLoad posts it.
 */
package com.elravo.fzmobile.fzview;

class MainStopTask implements Runnable {
	final MainController controller;

	MainStopTask(MainController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.getWebView().stopLoading();
	}
}
