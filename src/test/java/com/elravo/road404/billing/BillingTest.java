package com.elravo.road404.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.billing.GIPay;
import com.elravo.road404.UnityLog;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Store billing as GoogleGameActivity starts it, with the Google Play store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private StubServer server;
    private GIServices services;
    private Activity activity;

    @Before public void start() throws Exception {
        server = StubServer.start();
        GIServices.SetServer(server.url + "/v5/");
        activity = Robolectric.buildActivity(Activity.class).create().get();
        services = new GIServices(RuntimeEnvironment.getApplication(), "te").Init(activity);
        Billing.Start(activity);
    }

    @After public void stop() {
        Billing.Dispose();
        services.OnDestroy();
        server.stop();
        BillingClient.setTestPurchasesPaid(false);
    }

    /** Waits (up to 10 s) for the next purchase failure reported to Unity. */
    private static JSONObject failure(int index) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> failed = UnityLog.messages("Billing", "PurchaseFailed");
            if (failed.size() > index)
                return new JSONObject(failed.get(index));
            Thread.sleep(20);
        }
        throw new AssertionError("no purchase result");
    }

    @Test public void unpaidStoreRefusesPurchase() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        GIPay pay = GIServices.GetInstance().GetPay();
        assertEquals("Google", pay.GetName());

        assertEquals("unavailable SKU", pay.Purchase("gold_10"));
        assertEquals("UNAVAILABLE_SKU", failure(0).getString("reason"));

        pay.RegisterProduct("gold_10");
        assertTrue(pay.QueryRegisteredProducts());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$0.00", pay.GetPriceWithCurrency("gold_10"));
        String requestId = pay.Purchase("gold_10");
        JSONObject refused = failure(1);
        assertEquals("CANCELED", refused.getString("reason"));
        assertEquals(requestId, refused.getString("requestId"));
        assertTrue(server.requests("/purchase").isEmpty());
    }

    @Test public void paidPurchaseIsRefusedByValidation() throws Exception {
        BillingClient.setTestPurchasesPaid(true);
        shadowOf(Looper.getMainLooper()).idle();
        GIPay pay = GIServices.GetInstance().GetPay();
        pay.RegisterProduct("gold_10");
        pay.QueryRegisteredProducts();
        shadowOf(Looper.getMainLooper()).idle();

        String requestId = pay.Purchase("gold_10");
        JSONObject refused = failure(0);
        assertEquals("WRONG_RECEIPT", refused.getString("reason"));
        assertEquals(requestId, refused.getString("requestId"));
        assertTrue(server.requests("/v5/purchase").get(0).contains("store=google"));
        assertTrue(UnityLog.messages("Billing", "ItemDeliveryNotify").isEmpty());
    }
}
