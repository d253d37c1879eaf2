/*
 * Decodes a base64 image string into an ARGB_8888 bitmap and hands it to native code through
 * NativeHelper.nativeInitBitmapData, keyed by the original, unmodified input. Every failure, an
 * out-of-memory error included, still reaches native code, with a null bitmap.
 */
package com.elravo.fzmobile.fzview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.codec.binary.Base64InputStream;

class Base64TextureTask implements Runnable {
	private final String html;

	Base64TextureTask(String html) {
		this.html = html;
	}

	@Override
	public void run() {
		Bitmap bm = null;
		try {
			String sansPrefix = html;
			// Each "{key}" is replaced by that script variable's string value; placeholders whose
			// value is null stay in the text.
			for (String key : (Set<String>) NativeHelper.scriptVariables.keySet()) {
				if (NativeHelper.scriptVariables.get(key) != null)
					sansPrefix = sansPrefix.replace("{" + key + "}", NativeHelper.scriptVariables.get(key).toString());
			}

			if (sansPrefix.startsWith("//"))
				sansPrefix = sansPrefix.substring(1);

			// Removes the first "/data:type/subtype;base64," header so only the payload reaches
			// the decoder.
			String clean = sansPrefix.replaceFirst("/data:(\\S+)/(\\S+);base64,", "");

			InputStream stream = new Base64InputStream(new ByteArrayInputStream(clean.getBytes()));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bm = BitmapFactory.decodeStream(stream, null, options);

			// Reading pixel (1,1) throws when decodeStream returned null or the image is narrower
			// or shorter than 2 pixels, which sends native code a null bitmap.
			bm.getPixel(1, 1);

			NativeHelper.nativeInitBitmapData(bm, html);
		} catch (OutOfMemoryError e) {
			NativeHelper.LOGGER.log(Level.SEVERE, "Out of Memory error on loading texture from base64 " + html, e);
			NativeHelper.nativeInitBitmapData(null, html);
		} catch (Exception e) {
			NativeHelper.nativeInitBitmapData(null, html);
		}
	}
}
