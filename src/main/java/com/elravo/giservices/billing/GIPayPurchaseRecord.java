/*
 * A plain holder of a receipt's order id, user id, request id and status, with a getter and setter
 * for each. GIPayGoogle reads the request id of a stored record to report a purchase it takes up
 * again under its first request.
 */
package com.elravo.giservices.billing;

/**
 * One row of the purchases table.
 */
public class GIPayPurchaseRecord {
	private String receiptID;
	private String userID;
	private String requestID;
	private GIPayPurchaseRecordStatus status = GIPayPurchaseRecordStatus.UNKNOWN;

	public String GetReceiptID() {
		return receiptID;
	}

	public void SetReceiptID(String receiptID) {
		this.receiptID = receiptID;
	}

	public String GetUserID() {
		return userID;
	}

	public void SetUserID(String userID) {
		this.userID = userID;
	}

	public String GetRequestID() {
		return requestID;
	}

	public void SetRequestID(String requestID) {
		this.requestID = requestID;
	}

	public GIPayPurchaseRecordStatus GetStatus() {
		return status;
	}

	public void SetStatus(GIPayPurchaseRecordStatus status) {
		this.status = status;
	}
}
