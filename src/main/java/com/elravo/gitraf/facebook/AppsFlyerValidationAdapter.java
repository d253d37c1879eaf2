/*
 * Receives the outcome of validations started from AppsFlyerStatsSender.OnPurchase and only logs
 * it, so neither success nor failure reaches any caller.
 */
package com.elravo.gitraf.facebook;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.elravo.giservices.utils.GILogger;

class AppsFlyerValidationAdapter implements AppsFlyerInAppPurchaseValidatorListener {
    final AppsFlyerStatsSender sender;

    AppsFlyerValidationAdapter(AppsFlyerStatsSender event_sender) {
        sender = event_sender;
    }

    @Override
    public void onValidateInApp() {
        GILogger.d("AF purchase - validated in-app");
    }

    @Override
    public void onValidateInAppFailure(String s) {
        GILogger.d("AF purchase - error validating: " + s);
    }
}
