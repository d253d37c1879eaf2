// Stand-in for the Google Play Billing Library (1.x API), which can't be had here. The store
// answers unpaid, on the main looper: it connects, lists every SKU asked for (at no price, in US
// dollars), ends each billing flow unpaid (USER_CANCELED) and owns nothing. Only test code may
// switch it to paid (setTestPurchasesPaid, private, so that tests reach it by reflection and no
// game code or start call can): a billing flow then grants the item, which stays owned until it is
// consumed or the store is switched back.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static volatile boolean paid = false;
    // purchase token -> purchase, for the items bought and not yet consumed
    private static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: whether billing flows are paid from now on; unpaid again forgets what was bought. */
    private static void setTestPurchasesPaid(boolean isPaid) {
        paid = isPaid;
        if (!isPaid)
            owned.clear();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        main.post(new Runnable() {
            public void run() {
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                try {
                    for (String sku : params.skus)
                        details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                                .put("title", sku).put("description", "").put("price", "$0.00")
                                .put("price_amount_micros", 0).put("price_currency_code", "USD").toString()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                responseListener.onSkuDetailsResponse(ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED, ready ? details : null);
            }
        });
    }

    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        if (!ready)
            return BillingResponse.SERVICE_DISCONNECTED;
        main.post(new Runnable() {
            public void run() {
                for (Purchase purchase : owned.values())
                    if (purchase.getSku().equals(params.sku)) {
                        listener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
                        return;
                    }
                if (!paid) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                    return;
                }
                String token = UUID.randomUUID().toString();
                Purchase purchase;
                try {
                    purchase = new Purchase(new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("packageName", packageName)
                            .put("productId", params.sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                            .put("purchaseToken", token).toString(), "");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                owned.put(token, purchase);
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready)
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>(owned.values()));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        main.post(new Runnable() {
            public void run() {
                consumeListener.onConsumeResponse(owned.remove(purchaseToken) != null ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }
}
