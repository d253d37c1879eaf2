/*
 * Runs the JavaScript held in url on the main web view from the main thread. The script is dropped
 * while no page URL is set.
 */
package com.elravo.fzmobile.fzview;

class MainUrlTask implements Runnable {
	final MainController controller;
	private final String url;

	MainUrlTask(MainController controller, String url) {
		this.controller = controller;
		this.url = url;
	}

	@Override
	public void run() {
		String currentUrl = this.controller.getFzView().getWebViewMain().getUrl();
		if (currentUrl != null && !currentUrl.equals("")) {
			this.controller.evaluateJsDirect(this.url);
		}
	}
}
