/*
 * PageCallback whose load-finished and load-failed handlers do nothing.
 */
package com.elravo.fzmobile.webview;

public class EmptyPageCallback implements PageCallback {

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void onLoadFailed() {
	}

}
