/*
 * Runnable that, when run, reports a failed purchase with reason DISABLED to pay's listener,
 * passing along the captured SKU, receipt id and user id.
 */
package com.elravo.giservices.billing;

class DisabledPurchaseFailure implements Runnable {
	final GIPay pay;
	final String sku;
	final String receiptId;
	final String userId;
	
	DisabledPurchaseFailure(GIPay pay, String sku, String receiptId, String userId){
		this.pay = pay;
		this.sku = sku;
		this.receiptId = receiptId;
		this.userId = userId;
	}
	
	@Override
	public void run() {
		pay.mListener.OnPurchaseFailed(GIPayFailReason.DISABLED, sku, "no receipt (disabled)", receiptId, userId);
	}

}
