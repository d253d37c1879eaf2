/*
 * Handles the validation server's answer for one purchase receipt. A response whose JSON status is
 * OK, DUPLICATE or FAIL is final: a success event is recorded and, outside background mode, the
 * attempt counter on pay is reset and the validator listener is told the outcome. Errors,
 * unparseable replies and any other status are retryable: an event is recorded, and outside
 * background mode the stored record moves from RECEIVED to VALIDATION_RETRY and another attempt is
 * scheduled after AdsSettings.GIPAY_PAY_RETRY.
 */
package com.elravo.giservices.billing;

import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

class PurchaseValidationListener implements GIHTTPListener {
	final GIPay pay;
	/**
	 * In background mode the listener only records events. It never changes the database,
	 * schedules a retry or calls the validator listener.
	 */
	final boolean backgroundMode;
	final String sku;
	final String receiptId;
	final String userId;
	final String fullInfo; 
	final String payload;
	final GIPayPurchaseValidatorListener listener;
	
	PurchaseValidationListener(GIPay pay, boolean backgroundMode, String sku, String receiptId, 
			String userId, String fullInfo, String payload, GIPayPurchaseValidatorListener listener){
		this.pay = pay;
		this.backgroundMode = backgroundMode;
		this.sku = sku;
		this.receiptId = receiptId;
		this.userId = userId;
		this.fullInfo = fullInfo; 
		this.payload = payload;
		this.listener = listener;
	}

	@Override
	public void OnError(String result) {
		GILogger.d("GIPay [main]: ValidatePurchase: Request failed: " + result + " (" + (backgroundMode ? "background mode" :("attempts: " + pay.validationAttempts)) + ")");
		
		// Outside background mode, the error event is recorded only while pay.validationAttempts
		// is 1, so repeated retries of one purchase log it once.
		if (pay.validationAttempts == 1 || backgroundMode){
			pay.mServices.RecordInnerEvent(new AdsEvent("gipay_validation_errored")
				.With("implementation", pay.GetName())
				.With("version", pay.GetVersion())
				.With("sku", sku)
				.With("receipt_id", receiptId)
				.With("user", userId)
				.With("full_info", fullInfo)
				.With("validation_answer", result)
				.With("background_mode", backgroundMode));
			
			// Passing RECEIVED as fromStatus makes this a one-way transition, so a record already
			// in another status is left unchanged.
			if (!backgroundMode)
				pay.mDatabase.UpdatePurchaseStatus(receiptId, GIPayPurchaseRecordStatus.RECEIVED, GIPayPurchaseRecordStatus.VALIDATION_RETRY);
		}
		
		if (!backgroundMode)
			GIPay.invokeRetryValidation(pay, AdsSettings.GIPAY_PAY_RETRY, sku, receiptId, userId, fullInfo, payload, listener);
	}

	@Override
	public void OnSuccess(String result) {
		GILogger.d("GIPay [main]: ValidatePurchase: answer got: " + result + " (" + (backgroundMode ? "background mode" :("attempts: " + pay.validationAttempts)) + ")");
		
		String status;
		try{
			JSONObject jsonResult = new JSONObject(result);
			status = jsonResult.getString("status");
		}catch (Exception ex){
			GILogger.d("GIPay [main]: ValidatePurchase: Failed to parse validation response: " + ex.getMessage());
			// INVALID is none of the three final statuses, so an unreadable reply is handled like
			// an unknown status and retried.
			status = "INVALID";
		}
		
		boolean valid = status.equals("OK");
		boolean duplicate = status.equals("DUPLICATE");
		boolean failed = status.equals("FAIL");
		// Example: status "PENDING" leaves valid, duplicate and failed all false, so
		// needsRevalidation is true and the purchase is retried.
		boolean needsRevalidation = !valid && !duplicate && !failed;
		
		GILogger.d("GIPay [main]: ValidatePurchase: status: '" + status + "', retry validation: " + needsRevalidation);
		
		if (needsRevalidation){
			if (pay.validationAttempts == 1 || backgroundMode){
				pay.mServices.RecordInnerEvent(new AdsEvent("gipay_validation_failed")
					.With("implementation", pay.GetName())
					.With("version", pay.GetVersion())
					.With("sku", sku)
					.With("receipt_id", receiptId)
					.With("user", userId)
					.With("full_info", fullInfo)
					.With("validation_answer", result)
					.With("status", status)
					.With("background_mode", backgroundMode));
				if (!backgroundMode)
					pay.mDatabase.UpdatePurchaseStatus(receiptId, GIPayPurchaseRecordStatus.RECEIVED, GIPayPurchaseRecordStatus.VALIDATION_RETRY);
			}
			
			if (!backgroundMode)
				GIPay.invokeRetryValidation(pay, AdsSettings.GIPAY_PAY_RETRY, sku, receiptId, userId, fullInfo, payload, listener);
		} else {
			pay.mServices.RecordInnerEvent(new AdsEvent("gipay_validation_succeeded")
				.With("implementation", pay.GetName())
				.With("version", pay.GetVersion())
				.With("sku", sku)
				.With("receipt_id", receiptId)
				.With("user", userId)
				.With("full_info", fullInfo)
				.With("validation_answer", result)
				.With("status", status)
				.With("validation_attempts", pay.validationAttempts)
				.With("background_mode", backgroundMode));
			
			if (!backgroundMode){
				// Reset so the next purchase's validation starts its attempt count from zero.
				pay.validationAttempts = 0;
				// FAIL reaches the last branch and is reported as WRONG_RECEIPT.
				if (valid)
					listener.OnPurchaseValidated();
				else if (duplicate)
					listener.OnPurchaseDuplicate();
				else
					listener.OnPurchaseFailedToValidate(GIPaymentFailReason.WRONG_RECEIPT);
			}
		}
	}

}
