// Stand-in for the Amazon In-App Purchasing fulfillment result of a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
