package com.elravo.giservices.billing;

/**
 * GIPay's server validation can also answer that the receipt was already used.
 */
public interface GIPayPurchaseValidatorListener extends GIPurchaseValidatorListener {
    void OnPurchaseDuplicate();
}
