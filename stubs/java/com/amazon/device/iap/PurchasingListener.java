// Stand-in for the Amazon In-App Purchasing listener, which gets the answers of PurchasingService.
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
    void onUserDataResponse(UserDataResponse userDataResponse);

    void onProductDataResponse(ProductDataResponse productDataResponse);

    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);

    void onPurchaseResponse(PurchaseResponse purchaseResponse);
}
