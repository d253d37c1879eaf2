// Stand-in for the AppsFlyer SDK's in-app purchase validation listener (com.appsflyer), which
// can't be had here.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
