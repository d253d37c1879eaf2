/*
 * Makes a bundled asset available as a cache file and reports that file's absolute path to the
 * callback. The asset is copied only when the cache file is missing or unreadable. A copy error
 * deletes the partial file and reports the name alone.
 */
package com.elravo.fzmobile.fzview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

class ResourceLoadTask implements Runnable {
	private final String resourceName;
	private final String assetPath;
	private final NativeHelper.ResourceCallback callback;

	ResourceLoadTask(String resourceName, String assetPath, NativeHelper.ResourceCallback callback) {
		this.resourceName = resourceName;
		this.assetPath = assetPath;
		this.callback = callback;
	}

	@Override
	public void run() {
		File file = NativeHelper.getCacheFile(this.resourceName);
		// Without a cache location this task calls no callback at all.
		if (file == null) {
			return;
		}
		if (!file.exists() || !file.canRead()) {
			InputStream input = null;
			FileOutputStream output = null;
			try {
				input = NativeHelper.getAssets().open(this.assetPath);
				output = new FileOutputStream(file);

				IOUtils.copy(input, output);
				output.flush();
				input.close();
				output.close();
			} catch (IOException e) {
				IOUtils.closeQuietly(input);
				IOUtils.closeQuietly(output);
				// Deleting the partial copy makes the next run copy the asset again instead of
				// reporting a truncated file.
				file.delete();
				NativeHelper.LOGGER.log(Level.SEVERE, MessageFormat.format(
						"LoadResource IoException {0} occured while loading: {1}", e.getMessage(), this.resourceName), e);
				e.printStackTrace();

				this.callback.onResourceReady(this.resourceName);
				return;
			}
		}
		this.callback.onResourceReady(this.resourceName, file.getAbsolutePath());
	}
}
