/*
 * Checks two flows that settings start rather than a rewarded request. The first is a preroll
 * video fetched from the server and played through the in-house ad activity. The second is an
 * event hook that hands out an in-house incentive when game events match it. Each test builds its
 * own fixture, waits for readiness, then drives the flow and asserts the requests made and the
 * callbacks heard.
 */
package com.elravo.giads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elravo.giads.mediators.gi.InhouseAdsIntegration;
import com.elravo.giads.mediators.gi.InhouseAdDisplayer;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.stats.AdsEvent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PrerollAndHooksTest {
    private AdsFixture fixture;

    @After public void stop() {
        fixture.stop();
    }

    @Test public void prerollIsDownloadedOnceAndPlayed() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"PREROLL_ENABLED\":true,\"preroll\":\"URL/v5/get_video/promo1.mp4\"}");
        GIAds ads = fixture.ads;
        // The preroll named in settings is fetched at startup. OnPrerollEnabled then names the
        // same file, and after a short wait only one download of it is expected.
        AdsFixture.await(ads::IsPrerollAvailable);
        ads.OnPrerollEnabled(fixture.server.url + "/v5/get_video/promo1.mp4");
        Thread.sleep(300);
        assertEquals(1, fixture.server.requests("/promo1.mp4").size());
        assertTrue(new File(ads.GetPrerollPath()).length() > 0);

        final List<String> log = new CopyOnWriteArrayList<>();
        ads.ShowPreroll(fixture.activity, new PrerollListener() {
            public void PrerollStarted() { log.add("started"); }
            public void PrerollEnded() { log.add("ended"); }
            public void PrerollFailed() { log.add("failed"); }
        });
        ShadowActivity.IntentForResult shown = shadowOf(fixture.activity).getNextStartedActivityForResult();
        // Mode 1 marks a preroll show, against 0 for a rewarded one.
        assertEquals(1, shown.intent.getIntExtra("gi_ad_mode", -1));
        assertEquals(ads.GetPrerollPath(), shown.intent.getStringExtra("gi_video_url"));
        // The preroll has its own request code, so the result reaches the preroll listener, which
        // hears started and ended in that order. A null data intent is accepted.
        ads.OnActivityResult(AdsSettings.GI_REQUEST_CODE_PREROLL, Activity.RESULT_OK, null);
        assertEquals(List.of("started", "ended"), log);
    }

    @Test public void hookShowsTheIncentiveWithinItsDailyLimit() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"i\":[{\"id\":\"GI\",\"app\":\"gi-app\"}],"
                + "\"hooks\":[{\"event\":\"level_up\",\"id\":\"h1\",\"daily\":1,\"total\":5,\"m\":[{\"n\":\"level\",\"v\":3,\"e\":\"h\"}]}]}");
        GIAds ads = fixture.ads;
        InhouseAdsIntegration gi = (InhouseAdsIntegration) ads.GetIntegrations().get(0);
        AdsFixture.await(() -> gi.getCache().isReady());
        final List<AdsDisplayer> shown = new CopyOnWriteArrayList<>();
        ads.SetInsentiveListener(shown::add);

        // Three level_up events are recorded. However many of them match, the daily cap of 1
        // allows a single incentive.
        fixture.services.RecordGameEvent(new AdsEvent("level_up").With("level", 2));
        fixture.services.RecordGameEvent(new AdsEvent("level_up").With("level", 4));
        fixture.services.RecordGameEvent(new AdsEvent("level_up").With("level", 5));
        AdsFixture.await(() -> !shown.isEmpty());
        // Gives a second incentive time to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof InhouseAdDisplayer);
        // The GI integration counts shows per hook id, so h1 has exactly one.
        assertEquals(1, gi.getInhouseShows("h1"));
    }
}
