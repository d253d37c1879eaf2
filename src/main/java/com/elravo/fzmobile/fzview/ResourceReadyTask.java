/*
 * Reports an existing resource file to its callback as a success, passing its absolute path. file
 * must be non-null, since run dereferences it.
 */
package com.elravo.fzmobile.fzview;

import java.io.File;

class ResourceReadyTask implements Runnable {
	private final NativeHelper.ResourceCallback callback;
	private final String name;
	private final File file;

	ResourceReadyTask(NativeHelper.ResourceCallback callback, String name, File file) {
		this.callback = callback;
		this.name = name;
		this.file = file;
	}

	@Override
	public void run() {
		this.callback.onResourceReady(this.name, this.file.getAbsolutePath());
	}
}
