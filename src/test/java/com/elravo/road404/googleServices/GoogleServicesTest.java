/*
 * Checks the Google Play Games, Google Analytics and AdWords conversion bridges by what they send
 * back to Unity or write to the log, each test building its own UnityPlayerActivity under
 * Robolectric. Sign-in and player lookups are read from Unity messages, and analytics hits and
 * conversions from log tags.
 */
package com.elravo.road404.googleServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elravo.road404.UnityLog;
import com.elravo.road404.adwords.AdwordsHelper;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
    @Test public void signInReachesUnityAndPlayersLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // OnCreate comes before OnStart, as in the activity lifecycle; before sign-in the current
        // player is an empty string.
        GooglePlayGamesManager.OnCreate(activity);
        GooglePlayGamesManager.OnStart(activity);
        assertFalse(GooglePlayGamesManager.isSignedIn());
        assertEquals("", GooglePlayGamesManager.getCurrentPlayer());

        // A sign-in the user started reports its outcome to Unity as the string true.
        GooglePlayGamesManager.signInUserInitiated();
        assertEquals("true", UnityLog.last("GooglePlayServicesManager", "OnGooglePlaySignInResult"));
        // Once signed in, the current player is a JSON object, and its id feeds the lookup below.
        JSONObject me = new JSONObject(GooglePlayGamesManager.getCurrentPlayer());

        GooglePlayGamesManager.getPlayer(me.getString("id"));
        assertEquals(me.toString(), UnityLog.last("GooglePlayServicesManager", "GetPlayerCallback"));
        // An unknown id still gets a callback, with an empty payload instead of no message.
        GooglePlayGamesManager.getPlayer("unknown");
        assertEquals("", UnityLog.last("GooglePlayServicesManager", "GetPlayerCallback"));

        // Achievements screen, then the reconnect answer it may give: the client is dropped.
        GooglePlayGamesManager.showAchievements();
        // The achievements screen is started for a result with request code 41241, the same code
        // passed to the result handler below.
        assertEquals(41241, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Result code 10001 for that request leaves the manager signed out.
        GooglePlayGamesManager.onActivityResult(41241, 10001, null);
        assertFalse(GooglePlayGamesManager.isSignedIn());
    }

    @Test public void purchaseSendsThreeAnalyticsHits() {
        // The helper is given an activity before it can send hits.
        GoogleAnalyticsHelper.Instance().onCreate(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        GoogleAnalyticsHelper.Instance().logPurchase("T-1", "gold_10", 2, 2.5f, "EUR");
        List<String> hits = new ArrayList<String>();
        // Only hits for the app's tracking id are kept; other lines under the tag are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics"))
            if (item.msg.startsWith("hit UA-0000000-1"))
                hits.add(item.msg);
        // the first screen, then the purchase event, transaction and item
        assertEquals(4, hits.size());
        // The unit price 2.5 goes out as the event label, the transaction carries the same revenue
        // and its id, and the item carries quantity 2 and the currency.
        assertTrue(hits.get(1).contains("label=2.5"));
        assertTrue(hits.get(2).contains("revenue=2.5") && hits.get(2).contains("transaction=T-1"));
        assertTrue(hits.get(3).contains("quantity=2") && hits.get(3).contains("currency=EUR"));
    }

    @Test public void conversionsReportedAsGiven() {
        // Only the activity's setup is needed, because the helper is called statically.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        AdwordsHelper.reportWithConversionId("123", "label", "2.5", false);
        AdwordsHelper.reportWithConversionId("456", "purchase", "9.99", true);
        // Each report becomes one log line in call order, with the value and flag passed through
        // as given.
        assertEquals("conversion 123 label=label value=2.5 repeatable=false",
                ShadowLog.getLogsForTag("AdWordsConversion").get(0).msg);
        assertEquals("conversion 456 label=purchase value=9.99 repeatable=true",
                ShadowLog.getLogsForTag("AdWordsConversion").get(1).msg);
    }
}
