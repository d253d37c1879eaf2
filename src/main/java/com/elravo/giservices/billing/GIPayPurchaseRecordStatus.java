package com.elravo.giservices.billing;

/**
 * Status of a receipt in receipts.db, stored by name.
 */
public enum GIPayPurchaseRecordStatus {
    UNKNOWN,
    RECEIVED,
    VALIDATION_RETRY,
    CONSUMED,
    UNAVAILABLE
}
