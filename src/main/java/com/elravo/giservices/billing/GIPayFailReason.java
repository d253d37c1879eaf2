package com.elravo.giservices.billing;

/**
 * Why a purchase failed: refused by GIPay's gates, not paid in the store, refused by the store, or
 * refused by the purchase validation.
 */
public enum GIPayFailReason {
    DISABLED,
    UNAVAILABLE_SKU,
    UNREADY,
    CANCELED,
    STORE_ERROR,
    WRONG_RECEIPT
}
