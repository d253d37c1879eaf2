package com.elravo.road404.giadsVideoAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elravo.giads.mediators.gi.InhouseAdsIntegration;
import com.elravo.road404.GameHost;
import com.elravo.road404.UnityLog;
import com.elravo.road404.game.BaseGameActivity;
import com.elravo.road404.game.GameActivity;

import java.util.Arrays;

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
    private static final String RECEIVER = "GIAdsVideoAdsCallbackReceiver";
    private GiBackend.Endpoint config;
    private GameHost host;

    @Before public void start() throws Exception {
        // The served settings, with a timer rule on the user's level and payer for Unity's slot.
        config = GiBackend.ENDPOINTS.get("config");
        GiBackend.ENDPOINTS.put("config", params -> {
            GiBackend.Answer answer = config.answer(params);
            return new GiBackend.Answer(answer.code, new JSONObject(answer.body).put("timers", new JSONObject(
                    "{\"main_slot\":{\"rules\":[{\"p\":\"g_user_level\",\"v\":5,\"e\":1},{\"p\":\"g_user_payer\",\"v\":1,\"e\":0}],\"timing\":[0,3600]}}")).toString());
        });
        host = new GameHost(null);
    }

    @After public void stop() {
        host.stop();
        GiBackend.ENDPOINTS.put("config", config);
    }

    @Test public void preparedVideoShowsAndCountsForTheSlot() throws Exception {
        GIAdsVideoAdsHelper.registerPlacement("main_slot");
        GIAdsVideoAdsHelper.placementsRegistered();
        GIAdsVideoAdsHelper.Instance().prepareVideo();
        GameHost.await(GIAdsVideoAdsHelper::isVideoPrepared);

        assertFalse("level 0 is not above 5", GIAdsVideoAdsHelper.canShowVideo("main_slot"));
        GIAdsVideoAdsHelper.SetUserLevel(6);
        GIAdsVideoAdsHelper.SetUserPayer(7);
        assertFalse("a payer is 1", GIAdsVideoAdsHelper.canShowVideo("main_slot"));
        GIAdsVideoAdsHelper.SetUserPayer(1);
        assertTrue(GIAdsVideoAdsHelper.canShowVideo("main_slot"));

        GIAdsVideoAdsHelper.Instance().showVideo("main_slot", new String[] {"UNITY"});
        GameHost.await(() -> UnityLog.last(RECEIVER, "OnVideoFinished") != null);
        assertEquals(Arrays.asList(""), UnityLog.messages(RECEIVER, "OnVideoStarted"));
        assertFalse(GIAdsVideoAdsHelper.isVideoPrepared());
        assertFalse("the next view waits an hour", GIAdsVideoAdsHelper.canShowVideo("main_slot"));
        GIAdsVideoAdsHelper.onCheat();
        assertTrue(BaseGameActivity.mGiAds.GetTimers().GetTimeToNext("main_slot") <= 10);
    }

    @Test public void cancelledVideoReachesUnityAndLeavesTheSlotFree() throws Exception {
        GIAdsVideoAdsHelper.registerPlacement("main_slot");
        GameHost.await(() -> !BaseGameActivity.mGiAds.GetIntegrations().isEmpty()
                && ((InhouseAdsIntegration) BaseGameActivity.mGiAds.GetIntegrations().get(0)).getCache().isReady());
        BaseGameActivity.mGiAds.SetWinner("GI");
        GIAdsVideoAdsHelper.Instance().prepareVideo();
        GameHost.await(GIAdsVideoAdsHelper::isVideoPrepared);

        // The in-house ad plays in its own activity; the player leaves it before the end.
        GIAdsVideoAdsHelper.Instance().showVideo("main_slot", new String[0]);
        GameActivity game = host.controller.get();
        GameHost.await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult shown = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(shown.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(""), UnityLog.messages(RECEIVER, "OnVideoCancelled"));
        assertEquals(Arrays.asList(), UnityLog.messages(RECEIVER, "OnVideoFinished"));
        assertFalse(GIAdsVideoAdsHelper.isVideoPrepared());
        assertEquals(0, BaseGameActivity.mGiAds.GetTimers().GetTodayAmount("main_slot"));
    }
}
