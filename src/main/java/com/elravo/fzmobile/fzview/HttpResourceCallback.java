/*
 * Receives the HTTP response for one named resource, saves the body into the given file and
 * reports the outcome to a NativeHelper.ResourceCallback. A success reports the name with the
 * file's absolute path. A transport failure, a non-OK status, a null file or a copy error reports
 * the name alone.
 */
package com.elravo.fzmobile.fzview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;

import com.elravo.fzmobile.http.HttpCallback;
import com.elravo.fzmobile.http.HttpResponse;
import com.elravo.fzmobile.http.HttpStatus;

class HttpResourceCallback implements HttpCallback {

	private final String url;
	private final NativeHelper.ResourceCallback callback;
	private final String resourceName;
	private final File file;

	HttpResourceCallback(String url, NativeHelper.ResourceCallback callback, String resourceName, File file) {
		this.url = url;
		this.callback = callback;
		this.resourceName = resourceName;
		this.file = file;
	}

	@Override
	public void onFailure(HttpResponse fzResponse) {
		NativeHelper.LOGGER.log(Level.SEVERE,
				MessageFormat.format("LoadResource http error {0} occured while loading: {1}",
						fzResponse.status.toString(), this.url));
		this.callback.onResourceReady(this.resourceName);
	}

	@Override
	public void onResponse(HttpResponse fzResponse) {
		boolean success = false;
		if (fzResponse.status != HttpStatus.OK) {
			NativeHelper.LOGGER.log(Level.SEVERE, MessageFormat.format(
					"Http error ({0}) occured while trying to load resource {1}", Integer.valueOf(fzResponse.code),
					this.url));
		} else {
			FileOutputStream outFile = null;
			try {
				InputStream in = fzResponse.stream;

				// With no target file nothing is written and success stays false, which leads to
				// the name-only callback at the end.
				if (file != null) {
					outFile = new FileOutputStream(file);
					IOUtils.copy(in, outFile);

					outFile.flush();
					in.close();
					outFile.close();
					this.callback.onResourceReady(this.resourceName, file.getAbsolutePath());
					// Set only after the path callback, so an exception thrown before this point
					// leaves the failure callback below to run.
					success = true;
				}
			} catch (IllegalStateException e) {
				NativeHelper.LOGGER.log(Level.SEVERE, MessageFormat.format(
						"LoadResource IllegalStateException {0} occured while loading: {1}", e.getMessage(), this.url), e);
				e.printStackTrace();
			} catch (IOException e) {
				NativeHelper.LOGGER.log(Level.SEVERE, MessageFormat.format(
						"LoadResource IoException {0} occured while loading: {1}", e.getMessage(), this.url), e);
				e.printStackTrace();
				// Removes the partly written file so no truncated copy is left behind.
				if (file.exists()) {
					file.delete();
				}
			} finally {
				// closeQuietly ignores null and swallows close errors, so closing again after the
				// explicit closes above does no harm.
				IOUtils.closeQuietly(outFile);
				IOUtils.closeQuietly(fzResponse.stream);
			}
		}
		if (!success) {
			this.callback.onResourceReady(this.resourceName);
		}
	}

}
