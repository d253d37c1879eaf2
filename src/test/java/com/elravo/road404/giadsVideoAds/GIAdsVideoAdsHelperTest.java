/*
 * Drives the rewarded-video bridge the way the Unity side calls it, inside a game host started
 * before each test and stopped after. Setup wraps the stub backend's config endpoint so the served
 * settings add a timer rule for main_slot and a level_up hook. Teardown puts the original endpoint
 * back, because the endpoint map is shared static state. Tests check the slot's show rules and
 * cooldown, its count surviving a host restart, a cancelled in-house ad and a hook-started ad, all
 * through the messages logged for the Unity receiver.
 */
package com.elravo.road404.giadsVideoAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giads.mediators.gi.InhouseAdsIntegration;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.road404.GameHost;
import com.elravo.road404.UnityLog;
import com.elravo.road404.game.BaseGameActivity;
import com.elravo.road404.game.GameActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.GiBackend;

/** The rewarded video as the Unity game calls it, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class GIAdsVideoAdsHelperTest {
    /**
     * Receiver name the bridge's Unity messages are logged under; UnityLog lookups pair it with a
     * method name.
     */
    private static final String RECEIVER = "GIAdsVideoAdsCallbackReceiver";
    /**
     * The original config endpoint, kept so teardown can restore it.
     */
    private GiBackend.Endpoint config;
    private GameHost host;

    @Before public void start() throws Exception {
        // The served settings, with a timer rule on the user's level and payer for Unity's slot
        // and a hook on level ups.
        config = GiBackend.ENDPOINTS.get("config");
        // The wrapper keeps the original status code and body and only adds the timers and hooks
        // keys, so the original body must be a JSON object.
        GiBackend.ENDPOINTS.put("config", params -> {
            GiBackend.Answer answer = config.answer(params);
            return new GiBackend.Answer(answer.code, new JSONObject(answer.body).put("timers", new JSONObject(
                    "{\"main_slot\":{\"rules\":[{\"p\":\"g_user_level\",\"v\":5,\"e\":1},{\"p\":\"g_user_payer\",\"v\":1,\"e\":0}],\"timing\":[0,3600]}}"))
                    .put("hooks", new JSONArray("[{\"event\":\"level_up\",\"id\":\"h1\",\"daily\":1,\"total\":5,\"m\":[{\"n\":\"level\",\"v\":3,\"e\":\"h\"}]}]")).toString());
        });
        // Starts the game with no launch intent; each test gets a host of its own.
        host = new GameHost(null);
    }

    @After public void stop() {
        host.stop();
        // Without this, later tests in the same run would still be served the extra timer and
        // hook.
        GiBackend.ENDPOINTS.put("config", config);
    }

    @Test public void preparedVideoShowsAndCountsForTheSlot() throws Exception {
        // Placements are registered and then closed with placementsRegistered before the slot's
        // rules and counts apply; the restart below repeats both calls before reading the counts.
        GIAdsVideoAdsHelper.registerPlacement("main_slot");
        GIAdsVideoAdsHelper.placementsRegistered();
        GIAdsVideoAdsHelper.Instance().prepareVideo();
        // Preparation finishes asynchronously, so the test polls instead of asserting at once.
        GameHost.await(GIAdsVideoAdsHelper::isVideoPrepared);

        assertFalse("level 0 is not above 5", GIAdsVideoAdsHelper.canShowVideo("main_slot"));
        GIAdsVideoAdsHelper.SetUserLevel(6);
        // Level 6 now passes the level rule, but payer 7 fails the payer rule, which the test
        // expects to match only 1.
        GIAdsVideoAdsHelper.SetUserPayer(7);
        assertFalse("a payer is 1", GIAdsVideoAdsHelper.canShowVideo("main_slot"));
        GIAdsVideoAdsHelper.SetUserPayer(1);
        assertTrue(GIAdsVideoAdsHelper.canShowVideo("main_slot"));

        GIAdsVideoAdsHelper.Instance().showVideo("main_slot", new String[] {"UNITY"});
        // Playback runs off the test thread, so the test waits for the finish message; by then the
        // start message must have been sent exactly once, with an empty payload.
        GameHost.await(() -> UnityLog.last(RECEIVER, "OnVideoFinished") != null);
        assertEquals(Arrays.asList(""), UnityLog.messages(RECEIVER, "OnVideoStarted"));
        assertFalse(GIAdsVideoAdsHelper.isVideoPrepared());
        // The served timing of 0 and 3600 keeps the slot closed for an hour after one view.
        assertFalse("the next view waits an hour", GIAdsVideoAdsHelper.canShowVideo("main_slot"));

        // The count outlives the process: the next start reads it back once Unity has registered.
        host.stop();
        // A new host plays a new process, so the count can only come from stored state.
        host = new GameHost(null);
        GIAdsVideoAdsHelper.registerPlacement("main_slot");
        GIAdsVideoAdsHelper.placementsRegistered();
        assertEquals(1, BaseGameActivity.mGiAds.GetTimers().GetTodayAmount("main_slot"));
        // More than 3500 of the 3600 seconds must remain, which leaves room for the time the test
        // has taken.
        assertTrue(BaseGameActivity.mGiAds.GetTimers().GetTimeToNext("main_slot") > 3500);
        GIAdsVideoAdsHelper.onCheat();
        // The test expects onCheat to cut the wait to 10 seconds or less.
        assertTrue(BaseGameActivity.mGiAds.GetTimers().GetTimeToNext("main_slot") <= 10);
    }

    /**
     * Ready means the integration list is not empty, its first entry is the in-house integration
     * (the cast assumes this), and that integration's cache reports ready.
     */
    private static void awaitInhouseFiles() throws Exception {
        GameHost.await(() -> !BaseGameActivity.mGiAds.GetIntegrations().isEmpty()
                && ((InhouseAdsIntegration) BaseGameActivity.mGiAds.GetIntegrations().get(0)).getCache().isReady());
    }

    /** The in-house ad's own activity, once the game has started it for a result. */
    private ShadowActivity.IntentForResult inhouseAd() throws Exception {
        // peek waits without consuming the entry; get then removes it, so a second call waits for
        // the next started activity.
        GameActivity game = host.controller.get();
        GameHost.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        return shadowOf(game).getNextStartedActivityForResult();
    }

    @Test public void cancelledVideoReachesUnityAndLeavesTheSlotFree() throws Exception {
        GIAdsVideoAdsHelper.registerPlacement("main_slot");
        // Lets GI win mediation, so the video is the in-house ad in its own activity.
        BaseGameActivity.mGiAds.SetWinner("GI");
        // The in-house ad plays in its own activity; the player leaves it before the end.
        awaitInhouseFiles();
        GIAdsVideoAdsHelper.Instance().prepareVideo();
        GameHost.await(GIAdsVideoAdsHelper::isVideoPrepared);
        GIAdsVideoAdsHelper.Instance().showVideo("main_slot", new String[0]);
        // Hands the game a cancelled result for the ad activity it started, as when the player
        // backs out.
        shadowOf(host.controller.get()).receiveResult(inhouseAd().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(""), UnityLog.messages(RECEIVER, "OnVideoCancelled"));
        assertEquals(Arrays.asList(), UnityLog.messages(RECEIVER, "OnVideoFinished"));
        assertFalse(GIAdsVideoAdsHelper.isVideoPrepared());
        // No view is counted, so the slot's cooldown never starts.
        assertEquals(0, BaseGameActivity.mGiAds.GetTimers().GetTodayAmount("main_slot"));
    }

    @Test public void hookIncentivePlaysThroughTheBridge() throws Exception {
        awaitInhouseFiles();
        // A level_up event with level 4 meets the served hook h1, whose level condition uses 3,
        // and the game starts the in-house ad with no showVideo call.
        BaseGameActivity.mServices.RecordGameEvent(new AdsEvent("level_up").With("level", 4));
        // An OK result with give_reward 1 makes the bridge send both the start and the finish
        // message once.
        shadowOf(host.controller.get()).receiveResult(inhouseAd().intent, Activity.RESULT_OK, new Intent().putExtra("give_reward", 1));
        assertEquals(Arrays.asList(""), UnityLog.messages(RECEIVER, "OnVideoStarted"));
        assertEquals(Arrays.asList(""), UnityLog.messages(RECEIVER, "OnVideoFinished"));
    }
}
