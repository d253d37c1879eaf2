/*
 * Runs GameHost with AmazonActivity in place of the launcher and checks the Amazon billing and
 * GameCircle paths as Unity sees them. Billing replies arrive as messages to the Billing object,
 * read with UnityLog. GameCircle results go to the GameCenter object and to the log tag TAG. Each
 * test gets a new host, stopped in teardown.
 */
package com.elravo.road404.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.road404.GameHost;
import com.elravo.road404.UnityLog;
import com.elravo.road404.amazon.billing.AmazonBilling;
import com.elravo.road404.amazon.gamecircle.GameCircleHelper;
import com.elravo.road404.game.AmazonActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonTest {
    private GameHost host;

    /** The Amazon store's activity starts billing and GameCircle. */
    @Before public void start() throws Exception {
        host = new GameHost(AmazonActivity.class, null);
    }

    @After public void stop() {
        host.stop();
    }

    @Test public void productsListedAndPurchaseNotGranted() throws Exception {
        // Right after start, the store has already reported an empty transaction list to Unity,
        // before any request was made.
        assertEquals("{\"transactions\":[]}", UnityLog.last("Billing", "ItemDeliveryNotify"));

        AmazonBilling.sendItemsRequest("not json", 1);
        AmazonBilling.sendItemsRequest("[\"gold_10\",\"gems_5\",\"gold_10\"]", 42);
        // The malformed request produces no callback, so only the second request is answered.
        assertEquals(1, UnityLog.messages("Billing", "RequestProductsCallback").size());
        JSONObject answer = new JSONObject(UnityLog.last("Billing", "RequestProductsCallback"));
        assertEquals(42, answer.getInt("userdata"));
        JSONArray products = answer.getJSONArray("products");
        // The duplicate gold_10 collapses, giving 2 products for 3 ids, and userdata 42 comes back
        // unchanged.
        assertEquals(2, products.length());
        assertTrue(products.getJSONObject(0).getString("price").endsWith(" $"));

        AmazonBilling.buy("gold_10");
        shadowOf(Looper.getMainLooper()).idle();
        // After the buy and a looper run the transaction list is still empty, so the purchase was
        // not granted.
        assertEquals("{\"transactions\":[]}", AmazonBilling.getTransactions());
    }

    @Test public void gameCircleSignInAndAchievement() {
        GameCircleHelper circle = GameCircleHelper.Instance();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(circle.isSignedIn());
        circle.signIn();
        assertEquals("true", UnityLog.last("GameCenter", "OnGooglePlaySignInResult"));
        circle.unlockAchievement("first_depot");
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the first entry under tag TAG, so it relies on nothing having been logged there
        // before the unlock.
        assertTrue(ShadowLog.getLogsForTag("TAG").get(0).msg.startsWith("Unlock first_depot success"));

        // Paused, the client is gone.
        circle.onPause();
        // After onPause, isSignedIn is false again even though signIn succeeded.
        assertFalse(circle.isSignedIn());
    }
}
