// Stand-in for the Amazon In-App Purchasing answer to purchase: the status and, when granted, the
// receipt.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseResponse {
    /**
     * Unlike the Amazon SDK, this stub's status list has no ALREADY_PURCHASED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() { return requestStatus; }

    public UserData getUserData() { return userData; }

    public Receipt getReceipt() { return receipt; }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("requestId", requestId.toString()).put("requestStatus", requestStatus.name())
                    .put("userId", userData.getUserId()).put("receipt", receipt != null ? receipt.toJSON() : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
