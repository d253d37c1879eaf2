package com.elravo.giservices.billing;

/**
 * Why a purchase failed validation.
 */
public enum GIPaymentFailReason {
    WRONG_RECEIPT
}
