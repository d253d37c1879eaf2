/*
 * Turns resource load results into bitmaps for native code: a failure hands over null, and a
 * success decodes the file as ARGB_8888, with an out-of-memory error giving null. A file that
 * decodes but throws on reading a pixel is deleted and loaded again through
 * NativeHelper.loadResource, with this same callback.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.logging.Level;

class TextureFileCallback implements NativeHelper.ResourceCallback {
	@Override
	public void onResourceReady(String textureName) {
		NativeHelper.LOGGER.log(Level.SEVERE, "Error on loading texture " + textureName);
		NativeHelper.nativeInitBitmapData(null, textureName);
	}

	@Override
	public void onResourceReady(String textureName, String fileName) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bm = BitmapFactory.decodeFile(fileName, options);
		} catch (OutOfMemoryError e) {
			NativeHelper.LOGGER.log(Level.SEVERE, "Out of Memory error on loading texture image " + textureName, e);
			bm = null;
		}

		if (bm != null) {
			try {
				bm.getPixel(0, 0);
			} catch (Exception e) {
				NativeHelper.LOGGER.log(Level.SEVERE, "File " + fileName + " is corrupt. Try reload", e);
				File file = new File(fileName);
				// Only a successful delete starts the reload; if the delete fails, the bitmap is
				// still passed on below.
				if (file.delete()) {
					NativeHelper.loadResource(textureName, this);
					return;
				}
			}
		}
		NativeHelper.nativeInitBitmapData(bm, textureName);
	}
}
