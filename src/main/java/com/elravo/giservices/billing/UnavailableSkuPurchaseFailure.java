/*
 * Runnable that, when run, reports a failed purchase with reason UNAVAILABLE_SKU to pay's
 * listener, along with the captured SKU, receipt id and user id.
 */
package com.elravo.giservices.billing;

class UnavailableSkuPurchaseFailure implements Runnable {
	final GIPay pay;
	final String sku;
	final String receiptId;
	final String userId;
	
	UnavailableSkuPurchaseFailure(GIPay pay, String sku, String receiptId, String userId){
		this.pay = pay;
		this.sku = sku;
		this.receiptId = receiptId;
		this.userId = userId;
	}
	
	@Override
	public void run() {
		pay.mListener.OnPurchaseFailed(GIPayFailReason.UNAVAILABLE_SKU, sku, "no receipt (unavailable SKU)", receiptId, userId);
	}

}
