/*
 * Runs rewarded auctions among five configured networks, with the fixture's server answering bids
 * and recording every request. Setup points the static AdsSettings.BIDDER_URL at that server and
 * checks that all five integrations came up; teardown restores the URL. prepare runs one auction
 * through PrepareVideo and accepts only a lone completion. requests URL-decodes the recorded
 * requests and splits batched ones at each func key, so single calls can be searched. Tests either
 * force a winner with SetWinner or let bids and floors decide, then check the listener log and the
 * win, loss and bid requests sent.
 */
package com.elravo.giads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravo.giads.mediators.admob.AdmobMediation;
import com.elravo.giservices.settings.AdsSettings;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The five ad networks, activated from the settings' "i" list, bidding in rewarded auctions
 * through the server stand-in and showing through their SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworksRewardedTest {
    /**
     * Unity's video placement has a floor of 400. The floor test relies on this to make Unity win
     * over higher bids.
     */
    private static final String SETTINGS = "{\"v\":1,\"admob_only\":2,\"i\":["
            + "{\"id\":\"FB\",\"app\":\"fb_app\",\"key\":\"fb_rewarded\"},"
            + "{\"id\":\"ADMOB\",\"app\":\"admob_app\",\"key\":\"admob_rewarded\"},"
            + "{\"id\":\"UNITY\",\"app\":\"unity_game\",\"key\":\"rewardedVideo\"},"
            + "{\"id\":\"VUNGLE\",\"app\":\"vungle_app\",\"key\":\"vungle_rewarded\"},"
            + "{\"id\":\"MOPUB\",\"app\":\"mopub_rewarded\"}],"
            + "\"floors\":{\"UNITY\":[{\"floor\":400,\"id\":\"video\"}]}}";

    private AdsFixture fixture;
    /**
     * Read when the test object is built, before start changes it, so stop can restore the
     * original static value for other test classes.
     */
    private final String bidderUrl = AdsSettings.BIDDER_URL;

    @Before public void start() throws Exception {
        fixture = new AdsFixture(SETTINGS);
        AdsSettings.BIDDER_URL = fixture.server.url + "/placementbid.ortb";
        // Each entry of the i list activates one integration, and all five must be present.
        assertEquals(5, fixture.ads.GetIntegrations().size());
    }

    @After public void stop() {
        fixture.stop();
        AdsSettings.BIDDER_URL = bidderUrl;
    }

    /** Runs one rewarded auction and returns its displayer. */
    private InhouseRewardedTest.Events prepare() throws Exception {
        InhouseRewardedTest.Events events = new InhouseRewardedTest.Events();
        fixture.ads.PrepareVideo(events);
        AdsFixture.await(() -> events.displayer != null || !events.log.isEmpty());
        // Fails here if the auction logged a failure or anything besides the single completion.
        assertEquals(Arrays.asList("completed"), events.log);
        return events;
    }

    /** Requests to the server, batched ones unpacked, whose decoded line holds the text. */
    private List<String> requests(String part) {
        // An empty prefix selects every request. Each request is decoded, then split at every
        // quoted func key, so a match is one sub-request of a batch rather than the whole batch.
        // For example, a batch holding two funcs yields three pieces, the first being the text
        // before the first key.
        return fixture.server.requests("").stream().map(r -> URLDecoder.decode(r, StandardCharsets.UTF_8))
                .flatMap(r -> Arrays.stream(r.split("\"func\""))).filter(r -> r.contains(part)).collect(Collectors.toList());
    }

    @Test public void eachNetworkWinsAndShowsItsRewardedAd() throws Exception {
        for (String network : Arrays.asList("FB", "ADMOB", "UNITY", "VUNGLE", "MOPUB")) {
            // Forces the named network to win, so each pass of the loop exercises a different SDK.
            fixture.ads.SetWinner(network);
            InhouseRewardedTest.Events events = prepare();
            assertEquals(network, events.displayer.GetBidder().getBidderName());
            fixture.ads.ShowVideo("shop", fixture.activity, events.displayer, events, Arrays.asList(network));
            // Waits for the first event after completed and started, which is however the show
            // ended. The next assert requires that event to be finished, and its message names the
            // network and the log.
            AdsFixture.await(() -> events.log.stream().anyMatch(e -> !e.equals("completed") && !e.equals("started")));
            assertEquals(network + " " + events.log, "finished", events.log.get(events.log.size() - 1));
        }
        // Across all five shows, exactly one win notice is expected at the bidder URL.
        assertEquals(1, requests("/placementbid.ortb/win").size());
        // A shown ad counts as a win of its network, and later bids of that network carry it.
        List<String> admob = requests("provider=admob");
        // The first admob bid, sent before any show, carries wins=0. The last one, sent in the
        // auctions after ADMOB's show, carries wins=1.
        assertTrue(admob.get(0).contains("&wins=0"));
        assertTrue(admob.get(admob.size() - 1).contains("&wins=1"));
    }

    @Test public void floorLiftsUnityOverHigherBidsAndFacebookIsToldItLost() throws Exception {
        // Unity's bid is 0.9 and the others up to 1.3, but its "video" placement has a floor of 400.
        InhouseRewardedTest.Events events = prepare();
        assertEquals("UNITY", events.displayer.GetBidder().getBidderName());
        assertEquals("video", events.displayer.GetPlacement());
        // Loss notices go out after the auction ends, so the test waits for one before reading it.
        // The first notice must carry code=102.
        AdsFixture.await(() -> !requests("/placementbid.ortb/loss").isEmpty());
        assertTrue(requests("/placementbid.ortb/loss").get(0).contains("&code=102"));
    }

    @Test public void mopubShowClosedEarlyIsCancelled() throws Exception {
        // setTestClosedEarly is private, so it is reached by reflection and invoked as a static
        // with a null receiver.
        Method closedEarly = MoPubRewardedVideos.class.getDeclaredMethod("setTestClosedEarly", boolean.class);
        closedEarly.setAccessible(true);
        fixture.ads.SetWinner("MOPUB");
        InhouseRewardedTest.Events events = prepare();
        // Set after the auction, so only the show is closed early.
        closedEarly.invoke(null, true);
        fixture.ads.ShowVideo("shop", fixture.activity, events.displayer, events, Arrays.asList("MOPUB"));
        AdsFixture.await(() -> events.log.size() > 2);
        // Cleared before the assert, so a failing comparison does not leave the static flag set
        // for later tests.
        closedEarly.invoke(null, false);
        assertEquals(Arrays.asList("completed", "started", "cancelled"), events.log);
    }

    @Test public void admobShowThatFailsIsReportedAsFailed() throws Exception {
        fixture.ads.SetWinner("ADMOB");
        InhouseRewardedTest.Events events = prepare();
        // The loaded ad gets used up outside this show, so the SDK fails to show it.
        Field loaded = AdmobMediation.class.getDeclaredField("rewardedAd");
        loaded.setAccessible(true);
        AdmobMediation admob = (AdmobMediation) fixture.ads.GetIntegrations().stream().filter(i -> i instanceof AdmobMediation).findFirst().get();
        ((RewardedAd) loaded.get(admob)).show(fixture.activity, new RewardedAdCallback() {
            public void onUserEarnedReward(RewardItem reward) {}
        });
        // The displayer still refers to the ad that was just shown. The show fails, and log entry
        // 1, right after completed, must start with video failed.
        fixture.ads.ShowVideo("shop", fixture.activity, events.displayer, events, Arrays.asList("ADMOB"));
        AdsFixture.await(() -> events.log.size() > 1);
        assertTrue(events.log.toString(), events.log.get(1).startsWith("video failed"));
    }
}
