package com.elravo.giservices.billing;

/**
 * Why GIPay refused to start a purchase.
 */
public enum GIPayFailReason {
    DISABLED,
    UNAVAILABLE_SKU,
    UNREADY
}
