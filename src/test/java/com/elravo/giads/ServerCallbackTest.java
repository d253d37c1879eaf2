/*
 * Checks that a failed server confirmation of a shown rewarded ad is held while the app is paused
 * and sent again once it resumes. The test swaps the impression handler in the static
 * GiBackend.ENDPOINTS map for one that answers 500 on the first call. It then runs a Unity show
 * while paused and counts requests after fixed sleeps. The settings set CONFIRM_TIMEOUT to 1, and
 * teardown restores the static value.
 */
package com.elravo.giads;

import static org.junit.Assert.assertEquals;

import com.elravo.giservices.settings.AdsSettings;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GiBackend;

@RunWith(RobolectricTestRunner.class)
public class ServerCallbackTest {
    private AdsFixture fixture;
    /**
     * Captured when the test object is built, before the settings overwrite it.
     */
    private final int timeout = AdsSettings.CONFIRM_TIMEOUT;

    @After public void stop() {
        fixture.stop();
        AdsSettings.CONFIRM_TIMEOUT = timeout;
    }

    @Test public void failedConfirmationWaitsWhilePausedAndIsSentAgain() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"USE_SERVER_CALLBACK\":1,\"CONFIRM_TIMEOUT\":1,\"i\":[{\"id\":\"UNITY\",\"app\":\"unity-game\",\"key\":\"rewardedVideo\"}]}");
        // The server is down for the first confirmation.
        GiBackend.Endpoint impression = GiBackend.ENDPOINTS.get("impression");
        AtomicInteger calls = new AtomicInteger();
        // The counter makes the first call answer 500 and hands every later call to the original
        // handler.
        GiBackend.ENDPOINTS.put("impression", params -> calls.incrementAndGet() == 1 ? new GiBackend.Answer(500, "") : impression.answer(params));

        InhouseRewardedTest.Events events = new InhouseRewardedTest.Events();
        fixture.ads.PrepareVideo(events);
        AdsFixture.await(() -> events.displayer != null);
        // The game is paused while the ad plays, and the confirmation fails then.
        fixture.services.OnPause(fixture.activity);
        fixture.ads.ShowVideo("shop", fixture.activity, events.displayer, events, Arrays.asList("UNITY"));
        AdsFixture.await(() -> calls.get() == 1);
        // Sleeps long enough that a second request would be recorded if retries were not held
        // while paused.
        Thread.sleep(1500);
        assertEquals("no retry while paused", 1, fixture.server.requests("/impression").size());
        // Once the game is back it is sent again after CONFIRM_TIMEOUT (as the settings give it).
        fixture.services.OnResume(fixture.activity);
        Thread.sleep(2500);
        assertEquals(2, fixture.server.requests("/impression").size());
        List<String> sent = fixture.server.requests("/impression");
        // The retry sends exactly the same request text as the first attempt.
        assertEquals(sent.get(0), sent.get(1));
        // The failed confirmation leaves the listener log untouched.
        assertEquals(Arrays.asList("completed", "started", "finished"), events.log);
    }
}
