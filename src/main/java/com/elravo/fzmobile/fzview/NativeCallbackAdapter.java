/*
 * Forwards resource results to native code: a failure passes an empty file name with flag 0, and a
 * success passes the file path with flag 1.
 */
package com.elravo.fzmobile.fzview;

class NativeCallbackAdapter implements NativeHelper.ResourceCallback {
	@Override
	public void onResourceReady(String textureName) {
		NativeHelper.nativeResourceLoadedCallback(textureName, "", 0);
	}

	@Override
	public void onResourceReady(String textureName, String fileName) {
		NativeHelper.nativeResourceLoadedCallback(textureName, fileName, 1);
	}
}
