package com.elravo.giservices.billing;

/**
 * The game's side of GIPay: store user and purchase results.
 */
public interface GIPayListener {
    void OnUserSet(String userID, String store);

    void OnPurchaseSucceeded(String sku, String receiptID, String payload, String requestID, String fullResponse);

    void OnPurchaseFailed(GIPayFailReason reason, String sku, String receiptID, String requestID, String payload);
}
