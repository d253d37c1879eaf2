/*
 * Hands the result of one AppsFlyer receipt validation, started by AppsFlyerStatsSender.Validate,
 * to the GIPurchaseValidatorListener given with that call.
 */
package com.elravo.gitraf.facebook;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.elravo.giservices.billing.GIPaymentFailReason;
import com.elravo.giservices.billing.GIPurchaseValidatorListener;
import com.elravo.giservices.utils.GILogger;

class AppsFlyerPurchaseValidationAdapter implements AppsFlyerInAppPurchaseValidatorListener {
    final AppsFlyerStatsSender sender;
    final GIPurchaseValidatorListener listener;

    AppsFlyerPurchaseValidationAdapter(AppsFlyerStatsSender event_sender, GIPurchaseValidatorListener purchase_validator) {
        sender = event_sender;
        listener = purchase_validator;
    }

    @Override
    public void onValidateInApp() {
        GILogger.d("AF purchase - validated in-app");
        listener.OnPurchaseValidated();
    }

    @Override
    public void onValidateInAppFailure(String s) {
        GILogger.d("AF purchase - error validating: " + s);
        // Every failure is reported as WRONG_RECEIPT, and the AppsFlyer message reaches only the
        // log.
        listener.OnPurchaseFailedToValidate(GIPaymentFailReason.WRONG_RECEIPT);
    }
}
