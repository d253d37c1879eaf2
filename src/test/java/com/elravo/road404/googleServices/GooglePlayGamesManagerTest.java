package com.elravo.road404.googleServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elravo.road404.UnityLog;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesManagerTest {
    @Test public void signInReachesUnityAndPlayersLoad() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GooglePlayGamesManager.OnCreate(activity);
        GooglePlayGamesManager.OnStart(activity);
        assertFalse(GooglePlayGamesManager.isSignedIn());
        assertEquals("", GooglePlayGamesManager.getCurrentPlayer());

        GooglePlayGamesManager.signInUserInitiated();
        assertEquals("true", UnityLog.last("GooglePlayServicesManager", "OnGooglePlaySignInResult"));
        JSONObject me = new JSONObject(GooglePlayGamesManager.getCurrentPlayer());

        GooglePlayGamesManager.getPlayer(me.getString("id"));
        assertEquals(me.toString(), UnityLog.last("GooglePlayServicesManager", "GetPlayerCallback"));
        GooglePlayGamesManager.getPlayer("unknown");
        assertEquals("", UnityLog.last("GooglePlayServicesManager", "GetPlayerCallback"));

        // Achievements screen, then the reconnect answer it may give: the client is dropped.
        GooglePlayGamesManager.showAchievements();
        assertEquals(41241, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GooglePlayGamesManager.onActivityResult(41241, 10001, null);
        assertFalse(GooglePlayGamesManager.isSignedIn());
    }
}
