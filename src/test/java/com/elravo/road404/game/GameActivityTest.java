/*
 * Launches GameActivity through GameHost and checks its startup and shutdown wiring, the forced
 * update dialog, the back key, and the Unity-facing Facebook, Fyber and Twitter bridges. Replies
 * to Unity are read with UnityLog, and packed results are Base64-decoded by unpack. Network calls
 * are checked against the requests the test server recorded. A test that stops the host itself
 * sets host to null so that teardown does not stop it a second time.
 */
package com.elravo.road404.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.elravo.giservices.GIServices;
import com.elravo.road404.GameHost;
import com.elravo.road404.UnityLog;
import com.elravo.road404.facebook.FacebookUnityExternal;
import com.elravo.road404.fyber.FyberUnityExternal;
import com.elravo.road404.twitter.TwitterManager;
import com.fyber.ads.RewardedVideoActivity;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private GameHost host;

    @Before public void start() throws Exception {
        host = new GameHost(null);
    }

    @After public void stop() {
        if (host != null)
            host.stop();
    }

    private static String unpack(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    @Test public void startsAndStopsWithServicesUp() throws Exception {
        GameActivity activity = host.controller.get();
        // During setup the activity is registered both as UnityPlayer.currentActivity and as the
        // BaseGameActivity instance.
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, BaseGameActivity.Instance());
        GIServices services = GIServices.GetInstance();
        assertTrue(services.IsInited());
        // The config request may come after setup returns, so the test waits up to 10 s for the
        // server to record it instead of asserting at once.
        GameHost.await(() -> !host.server.requests("/v5/config").isEmpty());
        assertNotNull(BaseGameActivity.mGITraf);
        assertNotNull(BaseGameActivity.mGiAds);
        assertEquals("Google", services.GetPay().GetName());

        host.stop();
        host = null;
        // Destroying the activity tears GIServices down, leaving GetInstance null.
        assertNull(GIServices.GetInstance());
    }

    @Test public void forceUpdateDialogShows() throws Exception {
        GameActivity activity = host.controller.get();
        activity.showGPSRedirectDialog("Update", "A new version is out");
        // Running the looper executes anything posted, so the latest dialog is the one just asked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A new version is out", shadowOf(dialog).getMessage().toString());
        // Not cancelable: neither the back key nor a touch outside dismisses it.
        assertFalse(shadowOf(dialog).isCancelable());

        // The only way out: its button opens the store page and ends the process (not run here).
        assertEquals("Open Google Play", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test public void lifecycleOnlyHelpersLeaveTheBackKeyToTheActivity() {
        // No Chartboost, Flurry, Helpshift or MAT SDK is in the build: the hooks read their keys or log.
        assertEquals("onCreate", ShadowLog.getLogsForTag("HelpshiftHelper").get(0).msg);
        assertEquals("OnCreate", ShadowLog.getLogsForTag("MATHelper").get(0).msg);
        assertEquals("onResume", ShadowLog.getLogsForTag("MATHelper").get(1).msg);
        GameActivity activity = host.controller.get();
        activity.onBackPressed();
        // No helper consumes the back key, so the default handling finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test public void facebookSessionAndRequestsAnswerUnity() throws Exception {
        FacebookUnityExternal._FacebookOpenSession();
        assertEquals("{\"state\":3}", UnityLog.last("Facebook", "StateCallback"));
        // The open session reports state 3 both in the callback and through the getter.
        assertEquals(3, FacebookUnityExternal._FacebookGetSessionState());

        FacebookUnityExternal._FacebookRequestMe(7);
        JSONObject me = new JSONObject(UnityLog.last("Facebook", "RequestCallback"));
        assertEquals(7, me.getInt("userdata"));
        // The me request answers with userdata 7 and a Base64 result whose decoded JSON has path
        // me.
        assertEquals("me", new JSONObject(unpack(me.getString("result"))).getString("path"));

        // A missing permission is asked for (recover) and reported once the token is updated.
        FacebookUnityExternal._FacebookCheckPermission("publish_actions", true, 8);
        JSONObject permission = new JSONObject(UnityLog.last("Facebook", "RequestCallback"));
        assertEquals(8, permission.getInt("userdata"));
        // The permission result decodes to the plain string true.
        assertEquals("true", unpack(permission.getString("result")));

        FacebookUnityExternal._FacebookFeedDialog("Depot", "caption", "description", "link", "picture", "", 9);
        JSONObject dialog = new JSONObject(UnityLog.last("Facebook", "DialogCallback"));
        // The feed dialog's decoded result echoes the name given as its first argument.
        assertEquals("Depot", new JSONObject(unpack(dialog.getString("result"))).getString("name"));

        FacebookUnityExternal._FacebookCloseSession();
        assertEquals("{\"state\":6}", UnityLog.last("Facebook", "StateCallback"));
        FacebookUnityExternal._FacebookRequestMe(10);
        // After closing, state 6 is reported, and a request then answers with empty error and
        // result strings while still carrying userdata 10.
        assertEquals("{\"userdata\":10,\"error\":\"\",\"result\":\"\"}", UnityLog.last("Facebook", "RequestCallback"));
    }

    @Test public void fyberOfferPlaysAndAnswersUnity() throws Exception {
        FyberUnityExternal.requestOffers();
        assertEquals("{\"are_offers_available\":1}", UnityLog.last("FyberProxy", "Fyber_RequestOffersCallback"));
        // Offers were reported available, so startOffers succeeds; once it has started,
        // canStartOffers reads false.
        assertTrue(FyberUnityExternal.startOffers());
        assertFalse(FyberUnityExternal.canStartOffers());

        // The host runs the offer screen; the activity hands its result on to the proxy.
        ShadowActivity game = shadowOf(host.controller.get());
        ShadowActivity.IntentForResult started = game.getNextStartedActivityForResult();
        // The offer screen is built from the intent the game started, and its result code and
        // intent are fed back through receiveResult, as Android does on return.
        Activity screen = Robolectric.buildActivity(RewardedVideoActivity.class, started.intent).setup().get();
        game.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The proxy passes result 1 on to Unity.
        assertEquals("{\"result\":1}", UnityLog.last("FyberProxy", "Fyber_StartOffersCallback"));
    }

    @Test public void tweetPostsWithTheLoginsToken() throws Exception {
        TwitterManager twitter = TwitterManager.Instance();
        assertFalse(twitter.isLoggedIn());
        // Before login isLoggedIn is false; login opens the sign-in page by starting a browser
        // activity.
        twitter.login();
        // The browser opens the sign-in page, which sends it back to the game with a verifier.
        // (twitter4j builds the page's address from its first configuration in the process, so
        // the page is asked of this test's server.)
        Uri browser = shadowOf(host.controller.get()).getNextStartedActivity().getData();
        assertEquals("/oauth/authenticate", browser.getPath());
        HttpURLConnection page = (HttpURLConnection) new URL(host.server.url + browser.getPath() + "?" + browser.getQuery()).openConnection();
        // Redirects are not followed, so the Location header carrying the verifier can be read and
        // handed to the activity as an ACTION_VIEW intent through newIntent.
        page.setInstanceFollowRedirects(false);
        host.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        assertTrue(twitter.isLoggedIn());

        twitter.tweet("Opened a new depot");
        // The status update is sent in the background, so the test waits up to 10 s for the server
        // to record it.
        GameHost.await(() -> !host.server.requests("/1.1/statuses/update.json").isEmpty());
        // The status is form-encoded, with each space sent as %20.
        assertTrue(host.server.requests("/1.1/statuses/update.json").get(0).contains("status=Opened%20a%20new%20depot"));
    }
}
