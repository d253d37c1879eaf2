/*
 * Result of a purchase check: the receipt passed, or why it failed.
 */
package com.elravo.giservices.billing;

public interface GIPurchaseValidatorListener {
    void OnPurchaseValidated();

    void OnPurchaseFailedToValidate(GIPaymentFailReason reason);
}
