/*
 * Receives the outcome of an advid save request: failures are only logged, while a success stores
 * the hash given at construction under the "advid_hash" setting.
 */
package com.elravo.giservices;

import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

class AdvidSaveListener implements GIHTTPListener {

	final GIServices services;
	final long hash;
	
	AdvidSaveListener(GIServices sv, long h) {
		services = sv;
		hash = h;
	}
	
	@Override
	public void OnError(String err) {
		
		GILogger.d("Advid save error: " + err);
	}

	@Override
	public void OnSuccess(String result) {
		
		GILogger.d("Advid saved: " + result);
		
		services.SetSetting("advid_hash", hash);
	}
}
