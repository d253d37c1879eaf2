/*
 * Connects GIPay's purchase calls to a Play BillingClient, which reports back to this object as
 * both its purchases listener and its connection listener. PurchaseImpl records the SKU and a
 * fresh request id, and the store's answer comes back in onPurchasesUpdated. Each bought item, and
 * each owned item found after setup or on a resume, then goes through deliver, validation and
 * consume. mPurchasesInWork is shared by these paths so that one purchase token is handled only
 * once at a time. The product getters read the SKU details that QueryRegisteredProductsImpl
 * caches.
 */
package com.elravo.gipaygoogle;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.billing.GIPay;
import com.elravo.giservices.billing.GIPayFailReason;
import com.elravo.giservices.billing.GIPayListener;
import com.elravo.giservices.billing.GIPayPurchaseRecord;
import com.elravo.giservices.billing.GIPayPurchaseRecordStatus;
import com.elravo.giservices.billing.GIPayPurchaseValidatorListener;
import com.elravo.giservices.billing.GIPaymentFailReason;
import com.elravo.giservices.utils.GILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/*
* <p>
*   GIPay on the Google Play store (Play Billing). Products are the store's SKU details; a purchase
*   runs the store's billing flow, and a bought item goes through GIPay's validation before it is
*   delivered and consumed. Items bought but not yet consumed are taken up again on each resume.
*   GIServices.CreatePay finds this class by reflection.
* </p>
* */
public class GIPayGoogle extends GIPay implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Store name passed with each receipt to the purchase validation.
     */
    private static final String STORE = "google";

    private BillingClient mBillingClient;
    private Activity mActivity;
    private boolean mSandbox;
    /**
     * SKU details keyed by SKU, filled by the async details answer; a SKU absent here reads as
     * unavailable, with empty texts and price 0.
     */
    private final Map<String, SkuDetails> mSkuDetails = new ConcurrentHashMap<String, SkuDetails>();
    // purchase tokens being validated or consumed, so a resume doesn't take them up twice
    private final Set<String> mPurchasesInWork = ConcurrentHashMap.newKeySet();
    /**
     * Request id and SKU of the billing flow in progress, "" when there is none;
     * onPurchasesUpdated reads and clears them, since a failed update carries no SKU of its own.
     */
    private String mPendingRequestID = "";
    private String mPendingSKU = "";

    public GIPayGoogle(GIServices services) {
        super(services);
    }

    @Override
    public void Init(Activity activity, GIPayListener listener) {
        mActivity = activity;
        // The client is built before super.Init and connected last; the result of the connection
        // arrives in onBillingSetupFinished.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        super.Init(activity, listener);
        mBillingClient.startConnection(this);
    }

    @Override
    public void OnResume() {
        super.OnResume();
        // Before setup has finished the client isn't ready, so here nothing is taken up and
        // onBillingSetupFinished does it instead.
        if (mBillingClient != null && mBillingClient.isReady())
            takeUpOwnedPurchases();
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (mBillingClient != null)
            mBillingClient.endConnection();
    }

    @Override
    public boolean IsReady() {
        return super.IsReady() && mBillingClient != null && mBillingClient.isReady();
    }

    @Override
    public String GetUnreadyReason() {
        // While the client is connected, the base class's reason is given.
        return mBillingClient != null && mBillingClient.isReady() ? super.GetUnreadyReason() : "Google Play billing isn't connected";
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        GILogger.d("GIPay [google]: billing setup finished: " + responseCode);
        // Only a successful setup takes up owned purchases.
        if (responseCode == BillingClient.BillingResponse.OK)
            takeUpOwnedPurchases();
    }

    @Override
    public void onBillingServiceDisconnected() {
        GILogger.d("GIPay [google]: billing service disconnected");
    }

    @Override
    protected void PurchaseImpl(String sku) {
        // The pending values are set before the flow is launched, so the store's answer in
        // onPurchasesUpdated finds them; the launch's own response code is only logged.
        mPendingSKU = sku;
        mPendingRequestID = UUID.randomUUID().toString();
        OnPurchaseImplRequestIDSet(mPendingRequestID);
        int responseCode = mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.INAPP)
                .build());
        GILogger.d("GIPay [google]: billing flow launched for " + sku + ": " + responseCode);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // The pending values are cleared before dispatch, so a later update not started by
        // PurchaseImpl reports its SKU and request id as "".
        String requestID = mPendingRequestID;
        String sku = mPendingSKU;
        mPendingRequestID = "";
        mPendingSKU = "";

        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases)
                deliver(purchase, requestID);
        } else {
            // Any answer other than OK with a list counts as a failure: USER_CANCELED gives
            // CANCELED and anything else gives STORE_ERROR, so OK with a null list also gives
            // STORE_ERROR, with the code in the message.
            GIPayFailReason reason = responseCode == BillingClient.BillingResponse.USER_CANCELED ? GIPayFailReason.CANCELED : GIPayFailReason.STORE_ERROR;
            OnPurchaseFailed(reason, sku, "", requestID, "billing response " + responseCode);
        }
    }

    @Override
    protected boolean QueryRegisteredProductsImpl() {
        // Asks for every registered SKU as an in-app product and returns true at once; IsAvailable
        // stays false for a SKU until its details arrive, and a failed answer leaves the cache as
        // it was.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<String>(mSKUs))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                GILogger.d("GIPay [google]: SKU details: " + responseCode);
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null)
                    for (SkuDetails details : skuDetailsList)
                        mSkuDetails.put(details.getSku(), details);
            }
        });
        return true;
    }

    // Owned items a billing flow of an earlier run (or another device) left unconsumed; each keeps
    // the request id of its purchase record, "" where there is none.
    private void takeUpOwnedPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponse.OK)
            for (Purchase purchase : result.getPurchasesList()) {
                GIPayPurchaseRecord record = mDatabase.GetPurchaseRecord(purchase.getOrderId(), GetUserID());
                deliver(purchase, record != null ? record.GetRequestID() : "");
            }
    }

    private void deliver(final Purchase purchase, final String requestID) {
        // A token already in work is skipped; it leaves the set when its consume answers or its
        // validation fails, so a later take-up can retry it.
        if (!mPurchasesInWork.add(purchase.getPurchaseToken()))
            return;
        final String sku = purchase.getSku();
        final String receiptID = purchase.getOrderId();
        // A receipt already consumed for this user is consumed in the store again, with no new
        // delivery or report.
        if (CheckReceiptConsumed(receiptID, GetUserID(), sku)) {
            consume(purchase);
            return;
        }

        String receipt;
        try {
            // Validation gets {"data": original JSON, "signature": signature}; if building that
            // object fails, it gets the bare original JSON.
            receipt = new JSONObject().put("data", purchase.getOriginalJson()).put("signature", purchase.getSignature()).toString();
        } catch (Exception e) {
            receipt = purchase.getOriginalJson();
        }
        ValidatePurchaseIfNeeded(sku, receiptID, GetUserID(), receipt, STORE, new GIPayPurchaseValidatorListener() {
            @Override
            public void OnPurchaseValidated() {
                // Consume is started before the success report; the record is marked CONSUMED only
                // once the store confirms it.
                consume(purchase);
                OnPurchaseSucceeded(sku, receiptID, requestID, purchase.getOriginalJson());
            }

            @Override
            public void OnPurchaseDuplicate() {
                // A duplicate receipt is still consumed, so it isn't taken up again, and is
                // reported as WRONG_RECEIPT.
                consume(purchase);
                OnPurchaseFailed(GIPayFailReason.WRONG_RECEIPT, sku, receiptID, requestID, "duplicate");
            }

            @Override
            public void OnPurchaseFailedToValidate(GIPaymentFailReason reason) {
                // The token is released without consuming, so the item stays owned and the next
                // resume or setup tries it again.
                mPurchasesInWork.remove(purchase.getPurchaseToken());
                OnPurchaseFailed(GIPayFailReason.WRONG_RECEIPT, sku, receiptID, requestID, reason.toString());
            }
        }, requestID);
    }

    private void consume(final Purchase purchase) {
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                GILogger.d("GIPay [google]: consumed " + purchase.getSku() + ": " + responseCode);
                // The token is released on any response, so a failed consume is retried at the
                // next take-up.
                mPurchasesInWork.remove(purchaseToken);
                if (responseCode == BillingClient.BillingResponse.OK)
                    mDatabase.UpdatePurchaseStatus(purchase.getOrderId(), null, GIPayPurchaseRecordStatus.CONSUMED);
            }
        });
    }

    @Override
    public String GetName() {
        return mImplNameGoogle;
    }

    @Override
    public String GetVersion() {
        return "1.0";
    }

    @Override
    public boolean IsSandbox() {
        return mSandbox;
    }

    @Override
    public void SetSandbox(boolean isSandboxEnabled, boolean callImplementationSetter) {
        mSandbox = isSandboxEnabled;
    }

    @Override
    public boolean IsAvailable(String SKU) {
        return mSkuDetails.containsKey(SKU);
    }

    @Override
    public String GetTitle(String SKU) {
        SkuDetails details = mSkuDetails.get(SKU);
        return details != null ? details.getTitle() : "";
    }

    @Override
    public double GetPriceAsDouble(String SKU) {
        SkuDetails details = mSkuDetails.get(SKU);
        // The price in micros is divided by one million, e.g. 1990000 gives 1.99; an unknown SKU
        // gives 0.
        return details != null ? details.getPriceAmountMicros() / 1000000.0 : 0;
    }

    @Override
    public String GetPriceAsString(String SKU) {
        // The bare number, e.g. "1.99", or "0.0" for an unknown SKU; GetPriceWithCurrency gives
        // the store's formatted text instead.
        return String.valueOf(GetPriceAsDouble(SKU));
    }

    @Override
    public String GetPriceWithCurrency(String SKU) {
        SkuDetails details = mSkuDetails.get(SKU);
        return details != null ? details.getPrice() : "";
    }

    @Override
    public String GetCurrencyUnit(String SKU) {
        return GetCurrencyCode(SKU);
    }

    @Override
    public String GetDescription(String SKU) {
        SkuDetails details = mSkuDetails.get(SKU);
        return details != null ? details.getDescription() : "";
    }

    @Override
    public String GetCurrencyCode(String SKU) {
        SkuDetails details = mSkuDetails.get(SKU);
        return details != null ? details.getPriceCurrencyCode() : "";
    }
}
