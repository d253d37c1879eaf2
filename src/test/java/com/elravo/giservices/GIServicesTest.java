/*
 * Drives GIServices the way a host app would. Each test builds it on a Robolectric activity,
 * points its server and fallback URLs at StubServer, and collects settings callbacks in heard.
 * Helpers poll while idling the main looper and search ShadowLog, because the analytics and
 * attribution senders are checked through what they log. Tests swap served config files through
 * StubServer.DATA and toggle GISettings.mDebugLogging, and stop puts both back.
 */
package com.elravo.giservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.elravo.gid2d.GID2DService;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.settings.GISettingsListener;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.AdsRequestPersonalizedEnum;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.utils.GIDownloadQueueListener;
import com.elravo.giservices.utils.GIHTTPBatching;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.gitraf.GITraf;
import com.eltenix.core.ElteNix;
import com.eltenix.core.logic.UsersStorages;
import com.eltenix.core.utils.IOUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** GIServices as the host starts it, against the GI backend of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GIServicesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The data directory in use before any test points the server at a temporary folder; stop
     * restores it.
     */
    private final File data = StubServer.DATA;
    /**
     * Settings callbacks add here from other threads while await reads it, hence the copy-on-write
     * list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private StubServer server;
    private GIServices services;
    private Activity activity;

    @Before public void start() throws Exception {
        server = StubServer.start();
        // By default, settings are fetched from /v5/ on this server.
        GIServices.SetServer(server.url + "/v5/");
        // FALLBACK_URL is set to the base that SetServer just set, so a failed load falls back to
        // the same host unless a test changes it.
        AdsSettings.FALLBACK_URL = AdsSettings.BASE_URL;
        // Debug logging lets error alerts show dialogs; the last test turns it off to see the
        // difference.
        GISettings.mDebugLogging = true;
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // te is the app id, which the config query is expected to carry as app=te.
        services = new GIServices(RuntimeEnvironment.getApplication(), "te");
        services.WithListener(new GISettingsListener() {
            public void OnSettingsUpdated() { heard.add("updated"); }
            public void OnSettingsFailed(String error) { heard.add("failed " + error); }
        });
    }

    @After public void stop() {
        // Stops the service and the server so the next test starts fresh.
        services.OnDestroy();
        server.stop();
        StubServer.DATA = data;
        GISettings.mDebugLogging = false;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // A ten-second limit: the assert turns a stalled condition into a test failure instead of
        // a hang.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the main-thread work posted since the last round, which Robolectric does not
            // run by itself while this thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static boolean logged(String tag, String part) {
        return count(tag, part) > 0;
    }

    /** The last message logged under tag that holds part, or "". */
    private static String last(String tag, String part) {
        // The loop keeps overwriting found, so the last match in log order is returned.
        String found = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(part))
                found = item.msg;
        return found;
    }

    private static int count(String tag, String part) {
        // Unlike last, this scans every log and compares the tag exactly, so logged("", ...)
        // matches only items whose tag is the empty string.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.equals(tag) && item.msg.contains(part))
                n++;
        return n;
    }

    /**
     * Waits for settings so that the filters in the served config apply before any event is
     * recorded.
     */
    private void startWithTraf() throws Exception {
        services.Init(activity);
        services.InitTraf("YOUR_APPSFLYER_DEV_KEY", "");
        await(() -> heard.contains("updated"));
    }

    @Test public void settingsLoadAndApply() throws Exception {
        services.Init(activity);
        await(() -> heard.contains("updated"));
        assertTrue(services.IsInited());
        // The first config request carries the app id, an empty user and the version fields.
        assertTrue(server.requests("/v5/config?").get(0).contains("app=te&user=&v=1.0.0&vc=1.0"));
        // Values in the served config are expected to overwrite these static AdsSettings fields.
        assertEquals(6000, AdsSettings.PREPARE_MAX_WAIT_GI);
        assertEquals(7500, AdsSettings.PREPARE_MAX_WAIT_ADCOLONY);
        assertEquals("US", services.GetServerCountry());
        assertTrue(services.GetServerOrganic());
        assertTrue(services.GetStats().IsIntegrationActive("AMA"));
        assertTrue(services.GetStats().IsIntegrationActive("FIREBASE"));
    }

    @Test public void settingsFallBackThenRetryAfterFailure() throws Exception {
        // /v3/ does not serve the config, so the load must fall back to /v7/, and BASE_URL is
        // expected to move there.
        GIServices.SetServer(server.url + "/v3/");
        AdsSettings.FALLBACK_URL = server.url + "/v7/";
        services.Init(activity);
        await(() -> heard.contains("updated"));
        assertEquals(server.url + "/v7/", AdsSettings.BASE_URL);
        services.OnDestroy();

        // Second round: the fallback is the same /v3/ base, so nothing else is left to try.
        GIServices.SetServer(server.url + "/v3/");
        AdsSettings.FALLBACK_URL = AdsSettings.BASE_URL;
        // A distinct string tells this round's success apart from the first round's updated.
        services = new GIServices(RuntimeEnvironment.getApplication(), "te").WithListener(new GISettingsListener() {
            public void OnSettingsUpdated() { heard.add("updated again"); }
            public void OnSettingsFailed(String error) { heard.add("failed " + error); }
        });
        services.Init(activity);
        // the failure's own settings_loaded event retries once, on the same host, and fails too
        await(() -> java.util.Collections.frequency(heard, "failed 404") == 2);
        assertFalse(services.IsInited());
        // the next event retries the load
        GIServices.SetServer(server.url + "/v5/");
        // A recorded game event triggers the retry, and this time /v5/ answers.
        services.RecordGameEvent(new AdsEvent("level_start"));
        await(() -> heard.contains("updated again"));
    }

    @Test public void deviceIdKeptAcrossLaunches() throws Exception {
        // The id is read before Init, and a second GIServices on the same application must return
        // it unchanged, so it is stored rather than made fresh each launch.
        String first = services.GetUser().GetDeviceID();
        services.OnDestroy();
        services = new GIServices(RuntimeEnvironment.getApplication(), "te");
        assertEquals(first, services.GetUser().GetDeviceID());
    }

    @Test public void eventPassesAndOneIsBlockedByFilter() throws Exception {
        // Copies the served config, adds an af_filter that allows every event except shop_open,
        // and points StubServer.DATA at the temp folder so the server serves this copy.
        JSONObject config = new JSONObject(new String(StubServer.file("config.json"), StandardCharsets.UTF_8));
        config.put("af_filter", new JSONObject("{\"allowed_events\":[\"*\"],\"forbidden_events\":[\"shop_open\"]}"));
        Files.write(new File(tmp.getRoot(), "config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.DATA = tmp.getRoot();
        startWithTraf();

        services.RecordGameEvent(new AdsEvent("quest_done"));
        services.RecordGameEvent(new AdsEvent("shop_open"));
        assertTrue(logged("AppsFlyer", "trackEvent quest_done"));
        assertFalse(logged("AppsFlyer", "trackEvent shop_open"));
        // The filter only affects AppsFlyer: Facebook and Firebase still log shop_open, Firebase
        // with a g_ prefix.
        assertTrue(logged("FacebookAppEvents", "logEvent shop_open"));
        assertTrue(logged("FirebaseAnalytics", "logEvent g_shop_open"));
    }

    @Test public void conversionWithABadConstraintIsNotSent() throws Exception {
        JSONObject config = new JSONObject(new String(StubServer.file("config.json"), StandardCharsets.UTF_8));
        // The second constraint has a metric but no event_type. The conversion quest_streak must
        // not be sent, while quest_done itself still goes out.
        config.put("af_filter", new JSONObject("{\"allowed_events\":[\"*\"],\"conversion\":[{\"event\":\"quest_streak\","
                + "\"constraints\":[{\"event_type\":\"quest_done\"},{\"metric\":\"streak\"}]}]}"));
        Files.write(new File(tmp.getRoot(), "config.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.DATA = tmp.getRoot();
        startWithTraf();

        services.RecordGameEvent(new AdsEvent("quest_done"));
        assertTrue(logged("AppsFlyer", "trackEvent quest_done"));
        assertFalse(logged("AppsFlyer", "trackEvent quest_streak"));
    }

    @Test public void advertisingIdAndConversionSentOnce() throws Exception {
        startWithTraf();
        services.WithUser("u1");
        // Stored hashes show that the advertising id and the conversion were sent; -1 is the
        // default returned while nothing is stored.
        await(() -> services.GetSettingLong("advid_hash", -1) != -1 && services.GetSettingLong("conversion_hash", -1) != -1);
        // A copy of the conversion data already sent. Setting the same user and the same data
        // again must not send either request a second time.
        Map<String, String> same = new HashMap<>(services.GetConversionData());
        services.WithUser("u1");
        services.WithConversion(same);
        Thread.sleep(200);
        assertEquals(1, server.requests("/v5/advid?").size());
        assertTrue(server.requests("/v5/advid?").get(0).contains("&app=te&user_id=u1&advid="));
        assertEquals(1, server.requests("/v5/conversion?").size());
        assertEquals("Organic", same.get("af_status"));
    }

    @Test public void modulesCreatedByName() throws Exception {
        services.Init(activity);
        // Modules are built by name: the results must be GITraf and GID2DService, be registered
        // with the service and be marked active in stats as AF and D2D.
        GIService traf = services.InitTraf("YOUR_APPSFLYER_DEV_KEY", "");
        GIService d2d = services.InitD2D("d2d-app", "d2d-secret");
        assertTrue(traf instanceof GITraf);
        assertTrue(d2d instanceof GID2DService);
        assertTrue(services.GetServices().contains(traf) && services.GetServices().contains(d2d));
        assertTrue(services.GetStats().IsIntegrationActive("AF") && services.GetStats().IsIntegrationActive("D2D"));
        // InitGIMagic is expected to return null here.
        assertNull(services.InitGIMagic(activity));
    }

    @Test public void appsFlyerPurchaseValidationRefused() throws Exception {
        startWithTraf();
        // A public key is set so that validation is attempted. The purchase is then refused, and
        // no af_purchase is tracked.
        GISettings.PUBLIC_KEY = "MIIBIjANBgkq";
        services.GetStats().EventPurchase("{\"orderId\":\"GPA.1\",\"productId\":\"gold\",\"signature\":\"c2ln\"}", "", "4.99", "USD", "gold", 1, true, "gold");
        await(() -> logged("", "AF purchase - error validating: validation refused"));
        assertFalse(logged("AppsFlyer", "trackEvent af_purchase"));
        GISettings.PUBLIC_KEY = "";
    }

    @Test public void downloadQueueTakesTwoItems() throws Exception {
        // Paths under /files/ answer with their own path as the body, so each downloaded file's
        // content names the URL it came from.
        server.handle("/files/", ex -> StubServer.answer(ex, 200, "text/plain", ex.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8)));
        services.Init(activity);
        List<String> results = new CopyOnWriteArrayList<>();
        GIDownloadQueueListener listener = new GIDownloadQueueListener() {
            public void ItemDownloaded() { results.add("downloaded"); }
            public void ItemFailed(String error) { results.add("failed"); }
        };
        // c is not created beforehand, unlike a and b.
        File a = tmp.newFile("a.mp4"), b = tmp.newFile("b.mp4"), c = new File(tmp.getRoot(), "c.mp4");
        services.GetDownloadQueue().AddItemToDownload(server.url + "/files/a", a.getPath(), listener);
        // c sits between a and b and has no handler, so it fails. The ordered results show the
        // queue keeps going after a failure and keeps request order.
        services.GetDownloadQueue().AddItemToDownload(server.url + "/nothing/c", c.getPath(), listener);
        services.GetDownloadQueue().AddItemToDownload(server.url + "/files/b", b.getPath(), listener);
        await(() -> results.size() == 3);
        assertEquals("/files/a", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));
        assertEquals("/files/b", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));
        assertEquals("[downloaded, failed, downloaded]", results.toString());
    }

    @Test public void batchingAnswersEachRequest() throws Exception {
        // Requests made with true between StartBatching and EndBatching go out together as a
        // single GET /v5/batch, and each listener still gets its own answer.
        GIHTTPBatching.StartBatching();
        for (String func : new String[] {"advid?app=te&user_id=u&advid=x", "conversion?app=te&afid=f&c=y", "no_such?x=1"}) {
            new GIHTTPHelper(AdsSettings.BASE_URL + func).MakeRequest(true, new GIHTTPListener() {
                public void OnSuccess(String result) { heard.add(func.split("\\?")[0] + " " + result); }
                public void OnError(String error) { heard.add(func.split("\\?")[0] + " " + error); }
            });
        }
        GIHTTPBatching.EndBatching();
        await(() -> heard.size() == 3);
        assertTrue(heard.contains("advid {\"status\":\"OK\"}"));
        assertTrue(heard.contains("conversion {\"status\":\"OK\"}"));
        // The unknown function fails only its own request, with Batch non-200, while the other two
        // succeed.
        assertTrue(heard.contains("no_such Batch non-200"));
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("GET /v5/batch?q="));

        // An answer that can't be read fails its requests, and the next batch goes out again.
        server.handle("/bad/batch", ex -> StubServer.answer(ex, 200, "unreadable"));
        for (String base : new String[] {"/bad/", "/v5/"}) {
            GIServices.SetServer(server.url + base);
            GIHTTPBatching.StartBatching();
            new GIHTTPHelper(AdsSettings.BASE_URL + "advid?app=te&user_id=u&advid=x").MakeRequest(true, new GIHTTPListener() {
                public void OnSuccess(String result) { heard.add(base + " " + result); }
                public void OnError(String error) { heard.add(base + " " + error); }
            });
            GIHTTPBatching.EndBatching();
            // heard already holds 3 entries, so the /bad/ round adds the fourth and the /v5/ round
            // the fifth.
            await(() -> heard.size() == (base.equals("/bad/") ? 4 : 5));
        }
        // The unreadable answer fails its request with Failed batch, yet the next batch, on /v5/,
        // succeeds.
        assertEquals("/bad/ Failed batch", heard.get(3));
        assertEquals("/v5/ {\"status\":\"OK\"}", heard.get(4));
    }

    @Test public void adsTelemetryReachesAwsAndFirebase() throws Exception {
        services.Init(activity);
        await(() -> heard.contains("updated"));
        services.WithUser("u3");
        Stats stats = services.GetStats();
        stats.OnRequestVideo("main_slot", "gi", AdsRequestPersonalizedEnum.UNKNOWN);
        stats.OnAuctionCompleted("main_slot", "video", "gi,unity", "gi", 120);
        stats.OnVideoStarted("menu", "main_slot", "gi", "ad-1", "f-1", "pl");
        stats.OnVideoFinished("menu", "main_slot", "gi", true, false, "ad-1", "f-1", "gi-id", "");
        stats.OnVideoFinished("menu", "main_slot", "gi", false, true, "ad-2", "f-2", "gi-id", ""); // skipped: no reward
        services.OnPause(activity);
        // Each submit ends with the connection state as a double, for example connection=1.0 when
        // the state is 1.
        String connection = "{connection=" + services.GetConnectionState() + ".0";
        assertTrue(logged("AWSAnalytics", "submit video.request {user_id=u3, slot_id=main_slot, bidder=gi, personalized=UNKNOWN} " + connection));
        assertTrue(logged("AWSAnalytics", "submit auction.finish {user_id=u3, slot_id=main_slot, a_type=video, bidders=gi,unity, winner=gi} " + connection + ", timetook=120.0}"));
        // Both finishes are submitted, but only the rewarded one produces gi_reward in Firebase.
        assertEquals(2, count("AWSAnalytics", "submit video.finish"));
        assertTrue(logged("FirebaseAnalytics", "logEvent gi_impression"));
        assertEquals(1, count("FirebaseAnalytics", "logEvent gi_reward"));
    }

    @Test public void userProfileReachesServicesAndSenders() throws Exception {
        startWithTraf();
        services.InitD2D("d2d-app", "d2d-secret");
        // The chained setters set id, level, country and paying. Game_Free is expected to carry
        // them, with paying as 1.0.
        services.WithUser("u5").WithUserLevel(12).WithCountry("DE").WithIap(true);
        services.GetStats().EventGameFree(3);
        services.OnPause(activity);
        // Pushes ElteNix's buffered events out, so the log and the saved user storage can be read.
        ElteNix.sendBufferedEvents();
        String userIdSet = last("AWSAnalytics", "submit a_user_id_set {user_id=u5");
        assertTrue(userIdSet, userIdSet.contains("a_user_id=u5"));
        String gameFree = last("AppsFlyer", "trackEvent Game_Free");
        for (String part : new String[] {"country=DE", "paying=1.0", "user_id=u5"})
            assertTrue(gameFree, gameFree.contains(part));
        assertTrue(logged("FacebookAppEvents", "logEvent Game_Free"));
        assertTrue(logged("FirebaseAnalytics", "logEvent a_Game_Free"));
        assertTrue(logged("AWSAnalytics", "submit a_Game_Free"));
        // The profile is saved in UsersStorages, so reading it back gives u5 at level 12.
        UsersStorages users = IOUtils.loadStorage(RuntimeEnvironment.getApplication(), UsersStorages.class, "UsersStorages", false);
        assertEquals("u5", users.getActiveUserId());
        assertEquals(12, users.getActiveMetricsStorage().getLevel());
    }

    @Test public void internetComingBackRetriesTheSettings() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Init fails at once, before any request, and the connection state
        // is 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        services.Init(activity);
        assertTrue(heard.contains("failed Internet connection isn't available"));
        assertEquals(0, services.GetConnectionState());

        Application app = RuntimeEnvironment.getApplication();
        // A broadcast that still reports no connectivity must not start a settings request.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests("/v5/config?").isEmpty());

        // Once a connected Wi-Fi network is active, a plain connectivity broadcast retries the
        // settings, and the state becomes 1.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> heard.contains("updated"));
        assertEquals(1, services.GetConnectionState());
        assertTrue(logged("AWSAnalytics", "{connection=1.0}"));
    }

    @Test public void alertErrorSendsItsEventAndShowsADialogInDebugLogging() throws Exception {
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light); // the dialog is AppCompat's
        services.Init(activity);
        services.WithUser("u1");
        // InitTraf with user u2, after u1 was set as the main user, raises an error alert. With
        // debug logging on, it shows a dialog quoting both ids.
        services.InitTraf("YOUR_APPSFLYER_DEV_KEY", "u2");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("'u2' which differs from main one 'u1'"));
        await(() -> heard.contains("updated"));
        String event = last("FirebaseAnalytics", "logEvent a_error_alert");
        // The alert event carries its flag and whether a dialog show was called.
        assertTrue(event, event.contains("a_flag=gitraf_check_user_id_differss") && event.contains("a_dialog_show_called=true"));

        // With debug logging off, an event without the expected prefix still logs an alert event
        // but shows no new dialog, so the latest dialog is still the earlier one.
        GISettings.mDebugLogging = false;
        services.GetStats().SendEvent(new AdsEvent("no_prefix"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        event = last("FirebaseAnalytics", "logEvent a_error_alert");
        assertTrue(event, event.contains("a_flag=stats_send_event_prefix") && event.contains("a_dialog_show_called=false"));
    }
}
