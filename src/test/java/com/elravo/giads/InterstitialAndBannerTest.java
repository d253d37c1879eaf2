/*
 * Covers the interstitial, native and banner flows of the GIAds facade through AdsFixture, with
 * each test configuring one or two networks through settings JSON. A single Events object
 * implements the request and display listeners for both interstitials and banners. It keeps the
 * displayers it is handed in volatile fields and logs every other callback as a string. Each test
 * prepares an ad, polls with AdsFixture.await until a displayer or a failure arrives, then shows
 * the ad and checks the views placed into containers.
 */
package com.elravo.giads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.giads.banners.AdsBannerDisplayListener;
import com.elravo.giads.banners.AdsBannerDisplayer;
import com.elravo.giads.banners.AdsBannerRequestListener;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.interstitial.AdsRequestInterstitialListener;
import com.elravo.giads.interstitial.auctions.AdsInterstitialType;
import com.elravo.giads.mediators.facebook.banner.FacebookBannerDisplayer;
import com.elravo.giservices.settings.AdsSettings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAndBannerTest {
    private AdsFixture fixture;

    @After public void stop() {
        fixture.stop();
    }

    /**
     * The two OnRequestCompleted overloads differ only by displayer type, so interstitial and
     * banner requests can share one instance. Neither overload writes to the log, so the log holds
     * only failures and display events.
     */
    static class Events implements AdsRequestInterstitialListener, AdsDisplayInterstitialListener, AdsBannerRequestListener, AdsBannerDisplayListener {
        final List<String> log = new CopyOnWriteArrayList<>();
        volatile AdsDisplayerInterstitial interstitial;
        volatile AdsBannerDisplayer banner;

        public void OnRequestCompleted(AdsDisplayerInterstitial d) { interstitial = d; }
        public void OnRequestCompleted(AdsBannerDisplayer d) { banner = d; }
        public void OnRequestFailed(String reason) { log.add("failed " + reason); }
        public void OnInterstitialStarted() { log.add("started"); }
        public void OnInterstitialFinished() { log.add("finished"); }
        public void OnInterstitialFailed(String reason) { log.add("show failed " + reason); }
        public void OnBannerStarted() { log.add("banner started"); }
        public void OnBannerFinished() { log.add("banner finished"); }
        public void OnBannerFailed(String reason) { log.add("banner failed " + reason); }
    }

    @Test public void interstitialAndNativeAuctionsPrepareAndShow() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"admob_only\":1,\"i\":[{\"id\":\"ADMOB\",\"app\":\"admob-app\",\"key\":\"rew-unit\",\"interstitial\":\"int-unit\",\"native\":\"nat-unit\"}]}");
        GIAds ads = fixture.ads;
        Events events = new Events();
        // The type argument chooses between an ordinary and a native interstitial. The same ADMOB
        // entry later serves the NATIVE request as well.
        ads.PrepareInterstitial(AdsSettings.ADS_DEFAULT_INTERSTITIAL, events, AdsInterstitialType.INTERSTITIAL);
        // the listener hears of the load (on the bid's thread) just before the ad is cached: show it once cached
        AdsFixture.await(() -> ads.cacheManager.getCachedInterstitial() != null || !events.log.isEmpty());
        // If the request had failed, interstitial would still be null, and this line would throw
        // instead of asserting.
        assertFalse(events.interstitial.IsNative());
        ads.ShowInterstitial("menu", fixture.activity, events.interstitial, events);
        // Showing does not finish synchronously, so the test polls until OnInterstitialStarted has
        // logged.
        AdsFixture.await(() -> events.log.contains("started"));

        Events nativeEvents = new Events();
        ads.PrepareInterstitial(AdsSettings.ADS_DEFAULT_INTERSTITIAL, nativeEvents, AdsInterstitialType.NATIVE);
        AdsFixture.await(() -> nativeEvents.interstitial != null || !nativeEvents.log.isEmpty());
        AdsDisplayerInterstitial nativeAd = nativeEvents.interstitial;
        assertTrue(nativeAd.IsNative());
        assertNotNull(nativeAd.GetNativeData().mAdTitle);
        // A native displayer passed to ShowInterstitial is expected to fail at once with the
        // reason Native and log nothing else. Natives are shown through ShowNative with the views
        // it takes.
        ads.ShowInterstitial("menu", fixture.activity, nativeAd, nativeEvents);
        assertEquals(Collections.singletonList("show failed Native"), nativeEvents.log);
        FrameLayout icon = new FrameLayout(fixture.activity), header = new FrameLayout(fixture.activity), body = new FrameLayout(fixture.activity);
        View action = new View(fixture.activity);
        // action is placed inside body before the show, so body already has one child. A count
        // above one after ShowNative means the ad added a view of its own.
        body.addView(action);
        ads.ShowNative("menu", fixture.activity, nativeAd, nativeEvents, icon, header, body, Collections.singletonList(action));
        AdsFixture.await(() -> body.getChildCount() > 1);
    }

    @Test public void mopubNativeAdIsShownInItsContainerAndEnds() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"i\":[{\"id\":\"MOPUB\",\"app\":\"mopub-rew\",\"native\":\"mopub-nat\"}]}");
        Events events = new Events();
        fixture.ads.PrepareInterstitial(AdsSettings.ADS_DEFAULT_INTERSTITIAL, events, AdsInterstitialType.NATIVE);
        AdsFixture.await(() -> events.interstitial != null || !events.log.isEmpty());
        // The winning native bidder is expected under the name MOPUB-N.
        assertEquals("MOPUB-N", events.interstitial.GetBidder().getName());
        FrameLayout icon = new FrameLayout(fixture.activity), header = new FrameLayout(fixture.activity), body = new FrameLayout(fixture.activity);
        fixture.ads.ShowNative("menu", fixture.activity, events.interstitial, events, icon, header, body, Collections.emptyList());
        // The ad view is added synchronously: body has exactly one child as soon as ShowNative
        // returns, before any callback is awaited.
        assertEquals(1, body.getChildCount());
        AdsFixture.await(() -> events.log.contains("finished"));
        // Started and finished arrive without any further call from the test. The view stays in
        // body until OnCloseNative removes it.
        assertEquals(Arrays.asList("started", "finished"), events.log);
        events.interstitial.OnCloseNative();
        assertEquals(0, body.getChildCount());
    }

    @Test public void bannerComesFromTheConfiguredProvider() throws Exception {
        // Both ADMOB and FB have banner units, and BANNER_PROVIDER names FB-B. The banner is
        // therefore expected from FB even though ADMOB is listed first.
        fixture = new AdsFixture("{\"v\":1,\"admob_only\":2,\"BANNER_PROVIDER\":\"FB-B\",\"i\":["
                + "{\"id\":\"ADMOB\",\"app\":\"admob-app\",\"key\":\"rew-unit\",\"banner\":\"ban-unit\"},"
                + "{\"id\":\"FB\",\"app\":\"fb-app\",\"key\":\"fb_rewarded\",\"banner\":\"fb-banner\"}]}");
        GIAds ads = fixture.ads;
        Events events = new Events();
        ads.PrepareBanner("bottom", events);
        AdsFixture.await(() -> events.banner != null || !events.log.isEmpty());
        assertTrue(events.banner instanceof FacebookBannerDisplayer);
        ads.ShowBanner(events.banner, events);
        // ShowBanner does not finish at once, so the test polls GetBannerVisibility until it
        // reports 1.
        AdsFixture.await(() -> ads.GetBannerVisibility(events.banner) == 1);
        // Looks the container up by the vertical gravity that GIAds reports, so it is the
        // container the banner went into, and it should hold just that banner.
        ViewGroup container = ads.GetBannerManager().getContainer(fixture.activity, ads.GetBannerGravityVertical());
        assertEquals(1, container.getChildCount());
        // Hides the banner before teardown; nothing is asserted after this.
        ads.HideBanner(events.banner);
    }
}
