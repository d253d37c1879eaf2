/*
 * Drives the analytics entry points that Unity calls, AppsFlyerHelper and Dev2DevHelper, inside a
 * full GameHost launch. It then checks what reached the senders through the GIServicesTest log and
 * the ElteNixTest saved metrics. Setup waits, through GameHost.await, until GIServices reports it
 * is inited, so no call runs before the services exist.
 */
package com.elravo.road404;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.elravo.giservices.GIServicesTest.logged;
import static com.eltenix.ElteNixTest.saved;

import com.elravo.giservices.GIServices;
import com.elravo.road404.appsflyer.AppsFlyerHelper;
import com.elravo.road404.d2d.Dev2DevHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's analytics calls from Unity, through the launched activity's services. */
@RunWith(RobolectricTestRunner.class)
public class UnityAnalyticsTest {
    private GameHost host;

    @Before public void start() throws Exception {
        host = new GameHost(null);
        GameHost.await(() -> GIServices.GetInstance().IsInited());
    }

    @After public void stop() {
        // host stays null when the GameHost constructor throws, so this guard keeps a failed setup
        // from hiding its exception behind a NullPointerException.
        if (host != null)
            host.stop();
    }

    @Test public void appsFlyerHelperEventsReachTheSenders() throws Exception {
        AppsFlyerHelper.startGameLoading(1);
        AppsFlyerHelper.finishGameLoading(0); // not the first loading: only logged
        AppsFlyerHelper.onTutorialStart();
        AppsFlyerHelper.onPurchase("USD", 4.99f, true, "gold_pack", "com.gold", "receipt-1");
        // startGameLoading(1) produces two AppsFlyer events, First_loading_start and
        // Start_loading.
        assertTrue(logged("AppsFlyer", "trackEvent First_loading_start"));
        assertTrue(logged("AppsFlyer", "trackEvent Start_loading"));
        assertFalse(logged("AppsFlyer", "trackEvent Finish_loading"));
        assertTrue(logged("FirebaseAnalytics", "logEvent a_Tutorial_start"));
        assertTrue(logged("AppsFlyer", "trackEvent Purchase"));
        // One onPurchase call with true as its third argument yields both a Purchase and an
        // af_firstbuy event.
        assertTrue(logged("AppsFlyer", "trackEvent af_firstbuy"));
    }

    @Test public void dev2DevHelperCallsReachElteNixOnceEnabled() throws Exception {
        Dev2DevHelper.setEnabled(0);
        Dev2DevHelper.onLevelUp(2); // disabled: dropped
        Dev2DevHelper.setEnabled(1);
        Dev2DevHelper.onLevelUp(4);
        Dev2DevHelper.onCustomEvent("Bank_open", "{\"bank\":\"gold\"}");
        host.controller.pause().stop(); // the session ends and the metrics are saved

        // Exactly one levelUp record exists, with level 4: only the call made after setEnabled(1)
        // counts.
        List<JSONObject> levelUps = saved("levelUp");
        assertEquals(1, levelUps.size());
        assertEquals(4, levelUps.get(0).getInt("level"));
        boolean bank = false;
        // Other custom events may be saved as well, so the loop only requires one of them to be
        // Bank_open with bank set to gold, parsed from the JSON string passed in.
        for (JSONObject custom : saved("customEvent"))
            bank |= custom.getString("name").equals("Bank_open") && custom.getJSONObject("params").getString("bank").equals("gold");
        assertTrue(bank);
        // The activity is started and resumed again so that teardown's pause, stop and destroy run
        // from the resumed state.
        host.controller.start().resume();
    }
}
