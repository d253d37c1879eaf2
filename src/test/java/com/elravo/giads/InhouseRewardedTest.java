/*
 * Exercises the in-house GI rewarded path end to end through AdsFixture. The settings JSON turns
 * on the GI integration, and the test waits for its creative cache. It then runs a rewarded
 * auction, shows the winning displayer and answers the activity result the way the ad activity
 * would. Events writes every listener callback into a log that the test thread can compare in
 * order. The second test switches on a debug scenario and changes static timeout fields, and it
 * restores both in finally because AdsReason, AdsSettings and DebugHooks outlive a single test.
 */
package com.elravo.giads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravo.giads.common.DebugHooks;
import com.elravo.giads.mediators.gi.GIInhouseActivity;
import com.elravo.giads.mediators.gi.InhouseAdsIntegration;
import com.elravo.giads.rewarded.AdsDisplayListener;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giads.rewarded.AdsRequestListener;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.AdsReason;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InhouseRewardedTest {
    private AdsFixture fixture;

    /**
     * Each test assigns fixture itself with its own settings JSON, so teardown stops whichever
     * fixture that test built.
     */
    @After public void stop() {
        fixture.stop();
    }

    /** Collects what the listeners hear. */
    static class Events implements AdsRequestListener, AdsDisplayListener {
        /**
         * A copy-on-write list, because callbacks arrive on other threads while the test thread
         * polls and compares the whole list.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * Volatile so the await loop on the test thread sees the displayer that OnRequestCompleted
         * set on another thread.
         */
        volatile AdsDisplayer displayer;

        public void OnRequestCompleted(AdsDisplayer d) { displayer = d; log.add("completed"); }
        public void OnRequestFailed(String reason) { log.add("failed " + reason); }
        public void OnVideoStarted() { log.add("started"); }
        public void OnVideoFinished() { log.add("finished"); }
        public void OnVideoCancelled() { log.add("cancelled"); }
        public void OnVideoFailed(String reason) { log.add("video failed " + reason); }
    }

    @Test public void inhouseAdIsBidCachedShownAndConfirmed() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"i\":[{\"id\":\"GI\",\"app\":\"gi-app\"}],\"USE_SERVER_CALLBACK\":1,\"GI_TIMER_USED\":true}");
        GIAds ads = fixture.ads;
        InhouseAdsIntegration gi = (InhouseAdsIntegration) ads.GetIntegrations().get(0);
        // Waits until the GI cache reports ready. The asserts below then expect its video and its
        // final page to be present in the activity's cache directory.
        AdsFixture.await(() -> gi.getCache().isReady());
        File cache = fixture.activity.getCacheDir();
        assertTrue(new File(cache, "promo1_video.mp4").length() > 0);
        assertTrue(new File(cache, "promo1_final/index.html").exists());

        Events events = new Events();
        ads.PrepareVideo(events);
        AdsFixture.await(() -> events.displayer != null);
        // Records the bid count after the first auction. The second PrepareVideo must then hand
        // back the same unshown displayer without sending another bid.
        int bids = fixture.server.requests("/internal").size();
        Events again = new Events();
        ads.PrepareVideo(again);
        assertSame("an unshown displayer is handed out again", events.displayer, again.displayer);
        assertEquals(bids, fixture.server.requests("/internal").size());

        // The last argument lists the networks allowed for this show. With only GI listed, the
        // shadow activity should record an intent for GIInhouseActivity, started for result.
        ads.ShowVideo("shop", fixture.activity, events.displayer, events, Arrays.asList("GI"));
        ShadowActivity.IntentForResult shown = shadowOf(fixture.activity).getNextStartedActivityForResult();
        assertEquals(GIInhouseActivity.class.getName(), shown.intent.getComponent().getClassName());
        // A rewarded show sends mode 0, while the preroll test expects 1.
        assertEquals(0, shown.intent.getIntExtra("gi_ad_mode", -1));
        assertTrue(new File(shown.intent.getStringExtra("gi_video_url")).exists());
        // The settings set GI_TIMER_USED, so the show arms the in-house timer and CanShow on its
        // placement turns false at once.
        assertFalse("the in-house timer waits after a show", ads.GetTimers().CanShow(AdsSettings.GI_TIMER_PLACEMENT));

        // Plays the ad activity finishing. The recorded request code routes the result back, and
        // give_reward 1 makes this a rewarded finish, so the log ends with finished.
        ads.OnActivityResult(shown.requestCode, Activity.RESULT_OK, new Intent().putExtra("give_reward", 1));
        assertEquals(Arrays.asList("completed", "started", "finished"), events.log);
        String impression = events.displayer.GetBidder().getBidderId();
        // USE_SERVER_CALLBACK is 1, so the show is confirmed to /impression, carrying the bidder
        // id and the network list.
        AdsFixture.await(() -> !fixture.server.requests("/impression").isEmpty());
        assertTrue(fixture.server.requests("/impression").get(0).contains("id=" + impression + "&networks=GI"));
    }

    @Test public void debugScenarioDropsTheBidsAndTheAuctionTimesOut() throws Exception {
        // Keeps the static values that the settings below overwrite, so that finally can put them
        // back for later tests.
        int timeout = AdsReason.GI_AUCTION_TIMEOUT, first = AdsSettings.FIRST_AUCTION_TIMEOUT;
        fixture = new AdsFixture("{\"v\":1,\"GI_AUCTION_TIMEOUT\":300,\"FIRST_AUCTION_TIMEOUT\":0,\"i\":[{\"id\":\"GI\",\"app\":\"gi-app\"}]}");
        InhouseAdsIntegration gi = (InhouseAdsIntegration) fixture.ads.GetIntegrations().get(0);
        AdsFixture.await(() -> gi.getCache().isReady());
        // With AUCTION_FAIL_TIMEOUT on, bids are dropped. The auction ends at its timeout with no
        // winner, and the request fails instead of completing.
        DebugHooks.SetScenario(DebugHooks.DebugScenario.AUCTION_FAIL_TIMEOUT, true);
        try {
            Events events = new Events();
            fixture.ads.PrepareVideo(events);
            AdsFixture.await(() -> !events.log.isEmpty());
            assertEquals(Arrays.asList("failed There's no winner in auction"), events.log);
        } finally {
            // Turns the scenario off even when an assert fails, because DebugHooks is static and
            // would otherwise carry into the next test.
            DebugHooks.SetScenario(DebugHooks.DebugScenario.AUCTION_FAIL_TIMEOUT, false);
            AdsReason.GI_AUCTION_TIMEOUT = timeout;
            AdsSettings.FIRST_AUCTION_TIMEOUT = first;
        }
    }
}
