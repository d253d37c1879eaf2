/*
 * Runnable that waits delaySeconds on its own thread, then either drops the retry when pay is
 * paused or calls GIPay.invokeRetryValidation again. In both cases it clears the shared payQueued
 * flag and retryThread field on pay, so no retry stays marked as pending.
 */
package com.elravo.giservices.billing;

import com.elravo.giservices.utils.GILogger;

class RetryValidationTask implements Runnable {

	final GIPay pay;
	final int delaySeconds;
	final String sku;
	final String receiptId;
	final String userId;
	final String fullInfo;
	final String payload;
	final GIPayPurchaseValidatorListener listener;
	
	RetryValidationTask (GIPay pay, int delaySeconds, String sku, String receiptId, 
			String userId, String fullInfo, String payload, GIPayPurchaseValidatorListener listener){
		this.pay = pay;
		this.delaySeconds = delaySeconds;
		this.sku = sku;
		this.receiptId = receiptId;
		this.userId = userId;
		this.fullInfo = fullInfo;
		this.payload = payload;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		GILogger.d("GIPay [main]: RetryValidation: Retrying in " + delaySeconds + " seconds");
		
		try {
			// The delay is converted to milliseconds. An interrupted sleep is only logged, and the
			// task goes on at once.
			Thread.sleep(delaySeconds * 1000);
		} catch (Exception ex) {
			GILogger.d("GIPay [main]: RetryValidation: exception on sleeping: " + ex.getMessage());
		}
		
		// When paying is paused, the retry is dropped rather than run.
		if (pay.payPaused){
			GILogger.d("GIPay [main]: RetryValidation: Removed sleeping queue thread");
			
			pay.payQueued = false;
			if (pay.retryThread != null){
				synchronized(pay.retryThread) {
					pay.retryThread = null;
				}
			}
		}else{
			GILogger.d("GIPay [main]: RetryValidation: Pushing pay after delay");
			
			// payQueued and retryThread are cleared before the call, so the new attempt starts with
			// no retry marked as pending.
			pay.payQueued = false;
			if (pay.retryThread != null){
				synchronized(pay.retryThread) {
					pay.retryThread = null;
				}
			}
			
			// Passes a delay of 0 because this task has already waited.
			GIPay.invokeRetryValidation(pay, 0, sku, receiptId, userId, fullInfo, payload, listener);
		}
	}
}
