// Stand-in for the Amazon In-App Purchasing service, which can't be had here. It answers unpaid,
// on the main looper, to the registered listener (nothing while none is registered): the user is
// one id for the process, every SKU asked for is listed (at no price, in US dollars), a purchase is
// never granted (FAILED) and the user owns no receipts.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    /**
     * Fixed true; the real SDK reports whether the app runs in sandbox mode.
     */
    public static final boolean IS_SANDBOX_MODE = true;

    /**
     * Random per process; the real service gives the store account's lasting id.
     */
    private static final UserData user = new UserData(UUID.randomUUID().toString());
    private static PurchasingListener listener;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
        return id;
    }

    public static RequestId getProductData(final Set<String> skus) {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                Map<String, Product> products = new HashMap<String, Product>();
                // Every SKU asked for is listed at zero US dollars; the real service lists only
                // known SKUs.
                for (String sku : skus)
                    products.put(sku, new Product(sku, new Price(BigDecimal.ZERO, Currency.getInstance(Locale.US))));
                listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, products));
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, Collections.<Receipt>emptyList(), false));
            }
        });
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        post(new Runnable() {
            public void run() {
                // Always FAILED; the real service runs the store's purchase flow.
                listener.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, user, null));
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        Log.i("PurchasingService", "notifyFulfillment " + receiptId + " " + fulfillmentResult);
    }

    private static void post(Runnable answer) {
        if (listener != null)
            new Handler(Looper.getMainLooper()).post(answer);
    }
}
