/*
 * Exercises GIPay, the Google billing route a GameHost launch sets up. The BillingClient treats
 * purchases as unpaid by default and as paid once setPaid(true) flips its private switch. Outcomes
 * are read from the PurchaseFailed messages Unity receives, polled by failure(index), and from the
 * requests the test server records under /v5/purchase. The switch is set through a static method,
 * so it outlives the host; teardown resets it to unpaid so the next test starts from there.
 */
package com.elravo.road404.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.billing.GIPay;
import com.elravo.road404.GameHost;
import com.elravo.road404.UnityLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Store billing as the launcher starts it, with the Google Play store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private GameHost host;
    private GIPay pay;

    @Before public void start() throws Exception {
        host = new GameHost(null);
        pay = GIServices.GetInstance().GetPay();
    }

    @After public void stop() throws Exception {
        host.stop();
        setPaid(false);
    }

    /** The store stand-in's paid switch, private so that only tests reach it. */
    private static void setPaid(boolean paid) throws Exception {
        // getDeclaredMethod plus setAccessible reaches the private setter; invoke with a null
        // target works because the method is static.
        Method setter = BillingClient.class.getDeclaredMethod("setTestPurchasesPaid", boolean.class);
        setter.setAccessible(true);
        setter.invoke(null, paid);
    }

    /** Waits (up to 10 s) for the index-th purchase failure reported to Unity. */
    private static JSONObject failure(int index) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Each round advances the main looper's clock by 100 ms, so delayed posts run, then
            // sleeps 20 ms for background work; 500 rounds bound the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> failed = UnityLog.messages("Billing", "PurchaseFailed");
            // failed holds every PurchaseFailed so far, in order, so index 1 waits for a second
            // failure and ignores the first.
            if (failed.size() > index)
                return new JSONObject(failed.get(index));
            Thread.sleep(20);
        }
        throw new AssertionError("no purchase result");
    }

    private void registerProduct() {
        pay.RegisterProduct("gold_10");
        assertTrue(pay.QueryRegisteredProducts());
        // Running the looper delivers the product query's answer to the main thread before any
        // price or purchase is asked for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void unpaidStoreRefusesPurchase() throws Exception {
        assertEquals("Google", pay.GetName());
        // Before registration, Purchase returns the text "unavailable SKU" instead of a request
        // id, and UNAVAILABLE_SKU is still reported to Unity.
        assertEquals("unavailable SKU", pay.Purchase("gold_10"));
        assertEquals("UNAVAILABLE_SKU", failure(0).getString("reason"));

        registerProduct();
        assertEquals("$0.00", pay.GetPriceWithCurrency("gold_10"));
        String requestId = pay.Purchase("gold_10");
        // Unpaid, the purchase fails as CANCELED, carrying the request id that Purchase returned.
        // Nothing is sent to the server for validation.
        JSONObject refused = failure(1);
        assertEquals("CANCELED", refused.getString("reason"));
        assertEquals(requestId, refused.getString("requestId"));
        assertTrue(host.server.requests("/v5/purchase").isEmpty());
    }

    @Test public void paidPurchaseIsRefusedByValidation() throws Exception {
        setPaid(true);
        registerProduct();
        String requestId = pay.Purchase("gold_10");
        JSONObject refused = failure(0);
        // Paid, the receipt goes to /v5/purchase with store=google, and the server's refusal
        // reaches Unity as WRONG_RECEIPT, with no delivery notice.
        assertEquals("WRONG_RECEIPT", refused.getString("reason"));
        assertEquals(requestId, refused.getString("requestId"));
        assertTrue(host.server.requests("/v5/purchase").get(0).contains("store=google"));
        assertTrue(UnityLog.messages("Billing", "ItemDeliveryNotify").isEmpty());

        // The store's purchases-updated broadcast takes the still unconsumed item up again.
        host.controller.get().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        JSONObject takenUp = failure(1);
        assertEquals("WRONG_RECEIPT", takenUp.getString("reason"));
        assertEquals(requestId, takenUp.getString("requestId"));
        // The retry repeats the same request id and makes a second validation request, so two are
        // recorded.
        assertEquals(2, host.server.requests("/v5/purchase").size());
    }
}
