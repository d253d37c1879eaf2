/*
 * Receives a conversion save request's outcome: an error is only logged, and only a success
 * records the constructor's hash under "conversion_hash", leaving the stored value untouched on
 * failure.
 */
package com.elravo.giservices;

import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

class ConversionSaveListener implements GIHTTPListener {

	final GIServices services;
	final long hash;
	
	ConversionSaveListener(GIServices sv, long h) {
		services = sv;
		hash = h;
	}
	
	@Override
	public void OnError(String err) {
		
		GILogger.d("Conversion save error: " + err);
	}

	@Override
	public void OnSuccess(String result) {
		
		GILogger.d("Conversion saved: " + result);
		
		services.SetSetting("conversion_hash", hash);
	}
}
