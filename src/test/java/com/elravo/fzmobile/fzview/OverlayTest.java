/*
 * Runs the overlay end to end under Robolectric, with a StubServer as its host. FzService is
 * created and bound through the shadow application, and FanzayManager is created on a resumed
 * UnityPlayerActivity so its FzView is attached. Most tests call ready(), which logs in and waits
 * for the hidden page. They then drive the web views through their FzClient bridges, injected ajax
 * results and key events. They check what each web view last loaded, view visibility, the requests
 * the server saw and the UnityLog messages. Work posted to the main looper runs only when idle()
 * or await() drains it, so the helpers idle before they read state.
 */
package com.elravo.fzmobile.fzview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.common.Settings;
import com.elravo.fzmobile.gcm.GCMIntentService;
import com.elravo.fzmobile.gcm.PushRegistrar;
import com.elravo.fzmobile.service.FzService;
import com.elravo.fzmobile.service.GameValuesProvider;
import com.elravo.fzmobile.util.PrefsStore;
import com.elravo.road404.UnityLog;
import com.elravo.road404.fanzay.FanzayManager;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The overlay as BaseGameActivity hosts it: FanzayManager on a Unity activity, FzService bound, the server stand-in as its host. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    Application app = RuntimeEnvironment.getApplication();
    StubServer server;
    ServiceController<FzService> service;
    ActivityController<UnityPlayerActivity> activity;
    /**
     * The manager comes from Instance() rather than a constructor; setUp gives it this test's
     * activity through onCreate, and tearDown calls onDestroy on it.
     */
    FanzayManager manager = FanzayManager.Instance();
    FzView view;

    @Before public void setUp() throws Exception {
        server = StubServer.start();
        // The push-open callback URI is a static, pointed at this server so the open confirmation
        // sent when a push notification is tapped can be counted as "/event/open/<push key>".
        Constants.GCM_CLICK_CALLBACK_URI = java.net.URI.create(server.url + "/event/open/");
        service = Robolectric.buildService(FzService.class).create();
        // Any bindService call for FzService now gets this service's binder, so FanzayManager
        // talks to the same instance the tests reach through service.get().
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FzService.class), service.get().onBind(null));
        // setup() takes the activity through create, start and resume before the manager attaches
        // its view, which the first test checks with isAttachedToWindow.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        manager.onCreate(null, activity.get(), "1.0");
        view = manager.getFzView();
        idle();
    }

    @After public void tearDown() {
        // Teardown runs in the reverse order of setUp: activity lifecycle down, then manager, then
        // service, and the server last.
        activity.pause().stop().destroy();
        manager.onDestroy(activity.get());
        service.destroy();
        server.stop();
    }

    /** Hands FzService the start FanzayManager asked for, its Settings pointed at the server stand-in, as the game sets its support id. */
    void login(String secret) {
        // The start FanzayManager asked for is the queued service start carrying KEY_SETTINGS;
        // startedService(null) finds it.
        Intent start = startedService(null);
        GameValuesProvider values = ((Settings) start.getSerializableExtra(Constants.KEY_SETTINGS)).getGameValuesProvider();
        // Rebuilds Settings from the game's own values, changing only the host to server.url and,
        // when a secret is given, the consumer secret. Passing "not-the-secret" is how
        // refusedLogin... makes the init request fail. The start id is 1.
        service.get().onStartCommand(new Intent(start).putExtra(Constants.KEY_SETTINGS, new Settings(values.getConsumerKey(),
                secret == null ? values.getConsumerSecret() : secret, server.url, values.getGameVersion(), values.getPlayerLevel(), values.isGcmEnabled())), 0, 1);
        // The init POST checked in the first test carries supportId=player-1, so login is complete
        // only once the support id is set after the Settings arrive.
        manager.setSupportID("player-1");
    }

    /**
     * Polls for up to 15 s. Each round drains the main looper and then sleeps 20 ms, so background
     * work such as HTTP calls to the server can finish and post its results.
     */
    void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean())
                return;
            // An interrupt turns into a test failure rather than cutting the wait short unnoticed.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out");
    }

    static void idle() {
        // Runs every task queued on the main looper up to now; posted UI work such as loadUrl
        // calls is recorded only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastUrl(WebView webView) {
        // Idles first so a loadUrl still queued on the looper counts as the last loaded URL.
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Logged in, and the hidden page has loaded and said it is ready. */
    BaseFzViewController ready() {
        // ready() logs in with the game's real secret, then waits until the hidden web view has
        // loaded server.url + "/scripts".
        login(null);
        await(() -> (server.url + "/scripts").equals(lastUrl(view.webViewHidden)));
        // The test plays the hidden page itself, sending the ready message its script would send;
        // the returned bridge is the hidden view's controller.
        client(view.webViewHidden).onJsMessage("fzclient_ready");
        idle();
        return client(view.webViewHidden);
    }

    /** The bridge object a page of that web view calls as FzClient. */
    static BaseFzViewController client(WebView webView) {
        // Pages reach the app through the object registered as "FzClient"; some views register
        // subclasses, which tests cast to EventViewController or LoadingController.
        return (BaseFzViewController) shadowOf(webView).getJavascriptInterface("FzClient");
    }

    static void command(BaseFzViewController client, String method, String params) {
        // params is spliced in as raw JSON: for example, method "loadEvent" with params
        // ["/events/push/1","evCb"] gives
        // {"method":"loadEvent","params":["/events/push/1","evCb"]}.
        client.command("{\"method\":\"" + method + "\",\"params\":" + params + "}");
        idle();
    }

    static String lastData(WebView webView) {
        idle();
        // Reads .data without a null check, so callers wait for a loadDataWithBaseURL call before
        // reading it, as refusedLogin... does with await.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** What the loader page's request gets from the server. */
    static String fetch(String url) throws Exception {
        // Makes a real HTTP request to the server and decodes the body as UTF-8; tests feed the
        // result to onAjaxSuccess the way the loader page would.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static boolean back(FanzayManager manager) {
        // Returns whether the manager consumed BACK; false leaves the key to the game.
        boolean consumed = manager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return consumed;
    }

    /** The next service start with that action, or with the Settings FanzayManager starts FzService with. */
    Intent startedService(String action) {
        // Takes started services off the queue in order until one matches; non-matching starts are
        // dropped along the way. Fails if the queue runs out.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (action == null ? i.hasExtra(Constants.KEY_SETTINGS) : action.equals(i.getAction()))
                return i;
        throw new AssertionError("no service started for " + action);
    }

    @Test public void loginLoadsTheHiddenPageAndPausesWithTheGame() throws Exception {
        assertTrue(view.isAttachedToWindow());
        ready();
        assertTrue(view.getFzService().isLoggedIn());
        String init = server.requests("POST /v2/init").get(0);
        // The init POST must carry the consumer key, the support id and a sig parameter.
        assertTrue(init, init.contains("consumerKey=fz-key") && init.contains("supportId=player-1") && init.contains("&sig="));
        // After login, the hidden page is told the SDK started; pause and resume reach it as
        // onSDKPause and onSDKResume, and they toggle the service's paused flag.
        assertEquals("javascript:onSDKStart();", lastUrl(view.webViewHidden));
        manager.onPause();
        assertEquals("javascript:onSDKPause();", lastUrl(view.webViewHidden));
        assertTrue(view.getFzService().isPaused());
        manager.onResume();
        assertEquals("javascript:onSDKResume();", lastUrl(view.webViewHidden));
        assertFalse(view.getFzService().isPaused());
    }

    @Test public void refusedLoginShowsTheAuthErrorInsteadOfThePortal() throws Exception {
        // Opening the portal before login shows only the loading wrapper until the login outcome
        // is known.
        manager.showFanzay();
        idle();
        assertEquals(View.VISIBLE, view.getLoadingWrapper().getVisibility());
        login("not-the-secret");
        await(() -> shadowOf(view.webViewMain).getLastLoadDataWithBaseURL() != null);
        // A refused login puts the server's authentication error into the main web view as markup,
        // in place of the portal.
        assertTrue(lastData(view.webViewMain).contains("The request requires user authentication."));
        assertEquals(View.VISIBLE, view.webViewMain.getVisibility());
        // The refused request was still signed, so the refusal comes from the wrong secret and not
        // from a missing signature.
        assertTrue(server.requests("POST /v2/init").get(0).contains("sig="));
        assertFalse(view.getFzService().isLoggedIn());
    }

    @Test public void portalOpensAtALocationAndBackClosesIt() throws Exception {
        ready();
        view.getController().showFunzay(Constants.Location.PAGE_NEWS);
        idle();
        assertEquals(View.VISIBLE, view.getLoadingWrapper().getVisibility());
        // For PAGE_NEWS the main URI is server.url + "/news?density=..." ending in
        // "&comeFrom=game", and the loader markup quotes that URL so the page can request it.
        String url = view.controllerMain.mainUri.toString();
        assertTrue(url, url.startsWith(server.url + "/news?density=") && url.endsWith("&comeFrom=game"));
        assertTrue(lastData(view.webViewMain).contains("'" + url + "'"));
        // A page can't have other markup shown under another address.
        view.webViewMain.onAjaxSuccess(url, "http://other.example/", "<p>other</p>");
        assertTrue(lastData(view.webViewMain).contains("'" + url + "'"));
        // Only the response for the URL the view asked for replaces the loader; the real page's
        // markup contains the main_view_ready signal.
        view.webViewMain.onAjaxSuccess(url, url, fetch(url));
        assertTrue(lastData(view.webViewMain).contains("main_view_ready"));
        // When the page reports main_view_ready, the main view is shown, the loading wrapper is
        // hidden and the game gets OnShow with an empty message.
        client(view.webViewMain).onJsMessage("main_view_ready");
        idle();
        assertEquals(View.VISIBLE, view.webViewMain.getVisibility());
        assertEquals(View.INVISIBLE, view.getLoadingWrapper().getVisibility());
        assertEquals("", UnityLog.last("Funzay", "OnShow"));
        // BACK in the portal is consumed and sent to the page as HistoryBack rather than closing
        // it.
        assertTrue(back(manager));
        assertEquals("javascript:HistoryBack()", lastUrl(view.webViewMain));
        // closeFunzay hides the main view, blanks it to about:blank and tells the game OnHide.
        client(view.webViewMain).closeFunzay();
        idle();
        assertEquals(View.INVISIBLE, view.webViewMain.getVisibility());
        assertEquals("about:blank", lastUrl(view.webViewMain));
        assertEquals("", UnityLog.last("Funzay", "OnHide"));
    }

    @Test public void failedPageLoadShowsTheErrorPageAndRetryReloads() throws Exception {
        ready();
        view.getController().showFunzay(Constants.Location.PAGE_GAMES);
        idle();
        String url = view.controllerMain.mainUri.toString();
        // PAGE_GAMES is addressed by a fragment, so its URL ends in "#/games".
        assertTrue(url, url.endsWith("#/games"));
        view.webViewMain.onAjaxError(url, url, 404);
        idle();
        assertEquals("file:///android_asset/", shadowOf(view.webViewMain).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(lastData(view.webViewMain).contains("The page is inaccessible."));
        assertEquals(View.VISIBLE, view.webViewMain.getVisibility());
        shadowOf(view.webViewMain).getWebViewClient().onPageFinished(view.webViewMain, "file:///android_asset/");
        idle();
        // Once the error page finishes loading, the loading wrapper goes away while the error
        // stays visible.
        assertEquals(View.INVISIBLE, view.getLoadingWrapper().getVisibility());
        client(view.webViewMain).retry();
        idle();
        // retry reloads the loader markup for the same URL and hides the main view again until the
        // page reports ready.
        assertTrue(lastData(view.webViewMain).contains("'" + url + "'"));
        assertEquals(View.INVISIBLE, view.webViewMain.getVisibility());
    }

    @Test public void eventPopupWaitsUntilPushesAreAllowed() throws Exception {
        BaseFzViewController hidden = ready();
        command(hidden, "loadEvent", "[\"/events/push/1\",\"evCb\"]");
        // While notifications are not enabled, loadEvent answers the callback with 122.
        assertEquals("javascript:;evCb(122);", lastUrl(view.webViewHidden));
        manager.enableNotifications(true);
        command(hidden, "loadEvent", "[\"/events/push/1\",\"evCb\"]");
        // Once notifications are enabled, the same call answers 200 and loads the event view with
        // the full event URL.
        assertEquals("javascript:;evCb(200);", lastUrl(view.webViewHidden));
        String url = server.url + "/events/push/1";
        assertTrue(lastData(view.webViewEvent).contains("'" + url + "'"));
        view.webViewEvent.onAjaxSuccess(url, url, fetch(url));
        ((EventViewController) client(view.webViewEvent)).showEvent();
        idle();
        assertEquals(View.VISIBLE, view.webViewEvent.getVisibility());
        // BACK closes an open event popup, hides its view and reports OnHide to the game.
        assertTrue(back(manager));
        assertEquals(View.INVISIBLE, view.webViewEvent.getVisibility());
        assertEquals("", UnityLog.last("Funzay", "OnHide"));
    }

    @Test public void bannerIsShownOnceNotificationsAreAllowed() throws Exception {
        ready().showWelcome();
        // The 200 ms sleep plus idle gives any background work time to post a banner, so the null
        // check below shows the banner really is held back and not merely late.
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(view.webViewNotification).getLastLoadDataWithBaseURL());
        manager.enableNotifications(true);
        // Enabling notifications releases the held welcome banner, which is loaded into the
        // notification view.
        await(() -> shadowOf(view.webViewNotification).getLastLoadDataWithBaseURL() != null);
        String url = server.url + "/notifications/welcome";
        view.webViewNotification.onAjaxSuccess(url, url, fetch(url));
        shadowOf(view.webViewNotification).getWebViewClient().onPageFinished(view.webViewNotification, url);
        idle();
        assertEquals(View.VISIBLE, view.webViewNotification.getVisibility());
        // nextNotification ends the banner; the view is hidden and blanked to about:blank.
        client(view.webViewNotification).nextNotification();
        await(() -> view.webViewNotification.getVisibility() == View.INVISIBLE);
        assertEquals("about:blank", lastUrl(view.webViewNotification));
    }

    @Test public void gameCallFromAPageIsAnsweredByTheGame() throws Exception {
        command(ready(), "gameCall", "[\"giveBonus\",[5],\"gcCb\"]");
        // The page's gameCall reaches the game as an OnGameCall JSON with the method name and an
        // id; the game answers with notifyRewardResult under that id.
        JSONObject call = new JSONObject(UnityLog.last("Funzay", "OnGameCall"));
        assertEquals("giveBonus", call.getString("method"));
        manager.notifyRewardResult(call.getString("id"), "{\"granted\":true}");
        // The reply JSON is passed to gcCb as it is, unquoted.
        assertEquals("javascript:;gcCb({\"granted\":true});", lastUrl(view.webViewHidden));
    }

    @Test public void storageKeepsPlainAndSecureValuesApart() {
        BaseFzViewController hidden = ready();
        command(hidden, "persistentStorageSet", "[\"k\",\"plain\"]");
        // The secure value is set through the bridge method directly; both values use key "k" and
        // must not overwrite each other.
        hidden.persistentStorageSecureSet("k", "secret");
        command(hidden, "persistentStorageGet", "[\"k\",\"cb\"]");
        assertEquals("javascript:;cb(\"plain\");", lastUrl(view.webViewHidden));
        // A third parameter "true" makes persistentStorageGet read the secure store, so the same
        // key gives "secret" instead of "plain".
        command(hidden, "persistentStorageGet", "[\"k\",\"cb\",\"true\"]");
        assertEquals("javascript:;cb(\"secret\");", lastUrl(view.webViewHidden));
    }

    @Test public void pushBecomesAPopupAndANotificationWhoseTapOpensItsLink() throws Exception {
        ready();
        String pkg = app.getPackageName();
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND"); // held by the push service that sends
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("sender", "funzay").putExtra("fzmessage", "Your depot is full").putExtra("title", "Depot")
                .putExtra("_PK", "77").putExtra("url", "https://play.example/depot"));
        idle();
        // A push arriving while the overlay runs is shown in the hidden page at once: the title in
        // a red span, then the text.
        assertTrue(lastUrl(view.webViewHidden), lastUrl(view.webViewHidden).startsWith(
                "javascript:;Notification.notifyCustom('<span style=\"color:red\">Depot</span> Your depot is full<script>"));
        // The receiver also forwards the push as a service start with the RECEIVE action; that
        // intent is handed to a GCMIntentService built here, which posts the system notification.
        Robolectric.buildService(GCMIntentService.class, startedService("com.google.android.c2dm.intent.RECEIVE")).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Depot", shadowOf(shown).getContentTitle());
        assertEquals("Your depot is full", shadowOf(shown).getContentText());
        // The tap's saved intent goes to FzService, which opens the push's url as an ACTION_VIEW
        // activity.
        service.get().onStartCommand(shadowOf(shown.contentIntent).getSavedIntent(), 0, 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.example/depot", opened.getDataString());
        // The open is queued under "pushesConfirm" until the server accepts it; the server must
        // see "/event/open/77" exactly once, 77 being the push's _PK extra.
        await(() -> PrefsStore.getString(app, "pushesConfirm", "").isEmpty()); // confirmed at the server stand-in
        assertEquals(1, server.requests("/event/open/77").size());
    }

    @Test public void lineBreaksAndBackslashesStayInsideTheScriptStrings() {
        ready();
        String pkg = app.getPackageName();
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(pkg).addCategory(pkg)
                .putExtra("sender", "funzay").putExtra("fzmessage", "Your depot is full\nCollect it").putExtra("title", "Depot"));
        idle();
        // A newline in the push text reaches the script as the two characters backslash and n, so
        // it cannot end the JS string.
        assertTrue(lastUrl(view.webViewHidden), lastUrl(view.webViewHidden).contains("Your depot is full\\nCollect it"));
        view.getController().launchEvent("openSingleView", "{\"title\": \"Depot \\\"North\\\"\"}");
        idle();
        // Backslashes in event data are doubled: the text {"title": "Depot \"North\""} arrives
        // inside the single-quoted JS argument with each \" written as \\", so the page still gets
        // the original JSON.
        assertEquals("javascript:fireE(document, 'openSingleView', ['{\"title\": \"Depot \\\\\"North\\\\\"\"}']);", lastUrl(view.webViewHidden));
    }

    @Test public void sharedImageIsGrantedToTheChosenAppAlone() throws Exception {
        // The share command takes a text and a PNG data URI as its parameters.
        command(ready(), BaseFzViewController.SHARE_DATA, "[\"look\",\"data:image/png;base64,iVBORw0KGgo=\"]");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent target = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) target.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test public void pushTokenIsHandedToTheHiddenPageUntilItIsKnown() {
        BaseFzViewController hidden = ready();
        String token = manager.getPushToken();
        // A push token exists right after login.
        assertFalse(token.isEmpty());
        // The token is pushed to the hidden page with updatePushToken; the await repeats the check
        // until the page is given it.
        await(() -> ("javascript:jsBridge.updatePushToken('" + token + "');").equals(lastUrl(view.webViewHidden)));
        // Only when the page answers with this message, spelled as the code expects, does
        // PushRegistrar count the token as registered on the server.
        hidden.onJsMessage("rpc_token_update_sucess");
        assertTrue(PushRegistrar.isRegisteredOnServer(app));
    }

    @Test public void newsOpenInTheSingleView() {
        BaseFzViewController hidden = ready();
        view.getController().showNews();
        // showNews does not use the portal; it fires openSingleView with entryPoint "news" into
        // the hidden page.
        assertTrue(lastUrl(view.webViewHidden), lastUrl(view.webViewHidden).startsWith("javascript:fireE(document, 'openSingleView', ['{\"entryPoint\": \"news\""));
        // The hidden page answers with loadHtml, whose markup is loaded as-is into the single
        // view.
        command(hidden, "loadHtml", "[\"<p>news</p>\"]");
        assertEquals("<p>news</p>", lastData(view.webViewSingle));
        BaseFzViewController single = client(view.webViewSingle);
        single.onJsMessage("fzclient_ready");
        // When the single view reports ready, it also receives the openSingleView event.
        assertTrue(lastUrl(view.webViewSingle).startsWith("javascript:fireE(document, 'openSingleView'"));
        command(single, "showView", "[]");
        assertEquals(View.VISIBLE, view.webViewSingle.getVisibility());
        // BACK closes the single view and is consumed.
        assertTrue(back(manager));
        assertEquals(View.INVISIBLE, view.webViewSingle.getVisibility());
    }

    @Test public void facebookTokenRequestSignsInWhenTheGameHasNone() {
        command(ready(), "fbconnect", "[\"fbCb\",[\"email\"],\"12345\"]");
        // The fbconnect command is answered with a single quoted word-character token passed to
        // the callback.
        assertTrue(lastUrl(view.webViewHidden), lastUrl(view.webViewHidden).matches("javascript:;fbCb\\(\"\\w+\"\\);"));
    }

    @Test public void withoutANativeRendererNoScriptRunsAndBackIsLeftToTheGame() {
        BaseFzViewController hidden = ready();
        command(hidden, "canRunNativeScript", "[\"nCb\"]");
        // Both checks answer 0 here, and BACK is then not consumed by the overlay.
        assertEquals("javascript:;nCb(0);", lastUrl(view.webViewHidden));
        command(hidden, "getRendererVersion", "[\"rCb\"]");
        assertEquals("javascript:;rCb(0);", lastUrl(view.webViewHidden));
        assertFalse(back(manager));
    }

    @Test public void debugFileSwitchesToItsServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The debug file enables debug mode with the server as host, turns logging on and sets one
        // cookie.
        Files.write(new File(Environment.getExternalStorageDirectory(), "ictest.json").toPath(), ("{\"enabled\":true,\"host\":\""
                + server.url + "\",\"log_enabled\":true,\"cookie\":[{\"name\":\"session\",\"value\":\"s1\"}]}").getBytes());
        Logger root = Logger.getLogger("");
        // Root logger handlers and level are global, so they are saved here and restored in
        // finally for later tests.
        Handler[] handlers = root.getHandlers();
        Level level = root.getLevel();
        try {
            // The service starts with the game's own Settings, not login(), so reaching the
            // server's /scripts shows the host came from the debug file.
            service.get().onStartCommand(startedService(null), 0, 1);
            manager.setSupportID("player-1");
            await(() -> (server.url + "/scripts").equals(lastUrl(view.webViewHidden)));
            // Debug mode announces itself in a toast naming the server and puts the file's cookie
            // into the WebView cookie store for that host.
            assertEquals("Warning! IC SDK works in debug mode. Server " + server.url, ShadowToast.getTextOfLatestToast());
            assertEquals("session=s1", CookieManager.getInstance().getCookie(server.url));
        } finally {
            for (Handler handler : handlers)
                root.addHandler(handler);
            root.setLevel(level);
        }
    }

    @Test public void loadingPageFromStoredTemplateCancelsTheOpening() {
        BaseFzViewController hidden = ready();
        // loadingSettings maps the "/news" path to the storage keys of its template and of its
        // title value.
        command(hidden, "persistentStorageSet", "[\"loadingSettings\",\"{\\\"/news\\\":{\\\"tpl\\\":\\\"newsTpl\\\",\\\"title\\\":\\\"newsTitle\\\"}}\"]");
        command(hidden, "persistentStorageSet", "[\"newsTpl\",\"<h1>{{title}}</h1>\"]");
        command(hidden, "persistentStorageSet", "[\"newsTitle\",\"Hot news\"]");
        view.getController().showFunzay(Constants.Location.PAGE_NEWS);
        // Opening news renders the stored template into the loading view: "<h1>{{title}}</h1>"
        // with title "Hot news" gives "<h1>Hot news</h1>".
        assertEquals("<h1>Hot news</h1>", lastData(view.webViewLoading));
        shadowOf(view.webViewLoading).getWebViewClient().onPageFinished(view.webViewLoading, "about:blank");
        // Advances looper time by 200 ms so any delayed work set up by the finished loading page
        // can run before the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((LoadingController) shadowOf(view.webViewLoading).getJavascriptInterface("FzClient")).onLoadingClose();
        idle();
        // Closing the loading page cancels the opening: the loading wrapper hides and the game
        // gets OnHide.
        assertEquals(View.INVISIBLE, view.getLoadingWrapper().getVisibility());
        assertEquals("", UnityLog.last("Funzay", "OnHide"));
    }

    @Test public void gameValuesReachTheHiddenPageAsPlainNumbers() {
        ready();
        Locale saved = Locale.getDefault();
        // The German locale writes decimals with a comma, so any locale-based number formatting
        // would break the JS calls.
        Locale.setDefault(Locale.GERMANY);
        try {
            manager.setPlayerLevel(1200);
            assertEquals("javascript:jsBridge.setPlayerLevel(1200);", lastUrl(view.webViewHidden));
            manager.savePayment("gold", "1", 1234.5f, "o-1", 2);
            // The float 1234.5 must stay 1234.5 with a dot, and the int quantity 2 arrives as 2.0.
            assertEquals("javascript:jsBridge.savePayment('gold','1',1234.5,'o-1',2.0);", lastUrl(view.webViewHidden));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
