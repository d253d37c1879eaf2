package com.elravo.giservices.billing;

/**
 * Checks a store receipt and its signature; see GIServices.SetPurchaseValidator.
 */
public interface GIPurchaseValidator {
    void Validate(String data, String signature, String amount, String currency, GIPurchaseValidatorListener listener);
}
