// Stand-in for the Play Billing Library's purchase, read from the store's JSON, with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() { return responseCode; }

        public List<Purchase> getPurchasesList() { return purchases; }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() { return json.optString("orderId"); }

    public String getSku() { return json.optString("productId"); }

    /**
     * Only the purchaseToken field is read here, while the library's Purchase reads a token field
     * first and falls back to purchaseToken.
     */
    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }
}
