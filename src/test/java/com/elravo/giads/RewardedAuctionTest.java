/*
 * Tests rewarded auctions between bidders in AdsFixture. It checks the higher bid winning and its
 * id being confirmed, a bidder that never fills not holding back the other bids of its batch, and
 * a Vungle setup with no valid placement settling in NO_FILL. Each test builds its fixture from
 * settings JSON and reads outcomes through the Events log of InhouseRewardedTest.
 */
package com.elravo.giads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravo.giads.mediators.gi.InhouseAdsIntegration;
import com.elravo.giads.mediators.unity.UnityBidder;
import com.elravo.giads.mediators.vungle.VungleIntegration;
import com.elravo.giads.state.AdsFillState;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedAuctionTest {
    private AdsFixture fixture;

    @After public void stop() {
        fixture.stop();
    }

    @Test public void higherBidWinsAndItsIdIsConfirmed() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"USE_SERVER_CALLBACK\":1,\"i\":[{\"id\":\"GI\",\"app\":\"gi-app\"},"
                + "{\"id\":\"UNITY\",\"app\":\"unity-game\",\"key\":\"rewardedVideo\"}]}");
        GIAds ads = fixture.ads;
        InhouseAdsIntegration gi = (InhouseAdsIntegration) ads.GetIntegrations().get(0);
        // Waits for the in-house cache before asking for a bid, as the in-house tests do.
        AdsFixture.await(() -> gi.getCache().isReady());

        InhouseRewardedTest.Events events = new InhouseRewardedTest.Events();
        ads.PrepareVideo(events);
        // Waits for any event, then requires it to be a completion before checking the winner's
        // type.
        AdsFixture.await(() -> !events.log.isEmpty());
        assertEquals("completed", events.log.get(0));
        // Unity bids 0.9 against the in-house 0.5.
        assertTrue(events.displayer.GetBidder() instanceof UnityBidder);

        ads.ShowVideo("shop", fixture.activity, events.displayer, events, Arrays.asList("UNITY"));
        AdsFixture.await(() -> events.log.contains("finished"));
        String impression = events.displayer.GetBidder().getBidderId();
        AdsFixture.await(() -> !fixture.server.requests("/impression").isEmpty());
        // The confirmation carries the winner's bidder id, followed by at least one more
        // parameter.
        assertTrue(fixture.server.requests("/impression").get(0).contains("id=" + impression + "&"));
    }

    @Test public void aWaitingBidderHoldsBackNoOtherBidOfItsBatch() throws Exception {
        // Unity Ads without a game id bids but never fills: its bid listener waits, and Vungle's bid
        // of the same batch must still arrive.
        fixture = new AdsFixture("{\"v\":1,\"USE_SERVER_CALLBACK\":1,\"i\":[{\"id\":\"UNITY\",\"app\":\"\",\"key\":\"rewardedVideo\"},"
                + "{\"id\":\"VUNGLE\",\"app\":\"vungle_app\",\"key\":\"vungle_rewarded\"}]}");
        InhouseRewardedTest.Events events = new InhouseRewardedTest.Events();
        fixture.ads.PrepareVideo(events);
        AdsFixture.await(() -> !events.log.isEmpty());
        assertEquals("completed", events.log.get(0));
        // Vungle wins even though Unity's listener never answers, so the batch did not wait for
        // it.
        assertEquals("VUNGLE", events.displayer.GetBidder().getBidderName());
    }

    @Test public void vungleWithoutAValidPlacementHasNoFill() throws Exception {
        // The SDK reports no placement as valid, so none is left to load.
        fixture = new AdsFixture("{\"v\":1,\"i\":[{\"id\":\"VUNGLE\",\"app\":\"vungle_app\",\"key\":\"\"}]}");
        VungleIntegration vungle = (VungleIntegration) fixture.ads.GetIntegrations().get(0);
        // No auction is run here; the test polls the integration's own fill state instead.
        AdsFixture.await(() -> vungle.getState() == AdsFillState.NO_FILL);
    }
}
