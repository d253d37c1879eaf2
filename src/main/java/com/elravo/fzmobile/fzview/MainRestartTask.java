/*
 * Blanks, hides and pauses the main web view on the main thread while the service restarts.
 */
package com.elravo.fzmobile.fzview;

class MainRestartTask implements Runnable {
	final MainController controller;

	MainRestartTask(MainController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		controller.getFzView().getControllerMain().hideMain();
	}
}
