package com.elravo.fzmobile.webview;

public interface PageCallback {
	/**
	 * Called when screen's content is successfully loaded.
	 */
	public void onLoadFinished();
	
	/**
	 * Called when screen's content is failed to load.
	 */
	public void onLoadFailed();
}
