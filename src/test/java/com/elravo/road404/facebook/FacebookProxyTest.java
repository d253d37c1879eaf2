/*
 * Drives FacebookProxyUnityInterface as Unity would. Arguments are packed by pack into Base64
 * JSON, and replies to the FbReceiver object are read from UnityLog and unpacked with
 * FacebookProxyPacker. One test covers login, the access token, a graph request, logout and a game
 * request dialog in that order, since each step depends on the session the one before left. The
 * proxy is given an activity in OnCreate before the receiver is registered, and it is destroyed at
 * the end.
 */
package com.elravo.road404.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.elravo.road404.UnityLog;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookProxyTest {
    private static String pack(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
    }

    /** The replies sent to the registered receiver, unpacked. */
    private static List<String> replies() {
        return UnityLog.messages("FbReceiver", "OnFacebook");
    }

    private static JSONObject reply(int index) throws Exception {
        // Replies are indexed in the order sent, so reply(i) counts token and profile notices as
        // well as results.
        return FacebookProxyPacker.UnpackJsonObject(replies().get(index));
    }

    @Test public void loginGraphRequestAndLogoutAnswerUnity() throws Exception {
        FacebookProxy.GetInstance().OnCreate(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get());
        FacebookProxyUnityInterface.RegisterCallbackReceiver("FbReceiver", "OnFacebook");
        assertNull(FacebookProxyUnityInterface.GetAccessToken());

        // The 5 is the callback id that the login result must carry back.
        FacebookProxyUnityInterface.LogInWithReadPermissions(pack("[\"public_profile\",\"user_friends\"]"), 5);
        // token change (-1), profile change (-2), then the login result
        assertEquals(3, replies().size());
        assertEquals(-1, reply(0).getInt("callback_id"));
        assertEquals(-2, reply(1).getInt("callback_id"));
        JSONObject login = reply(2);
        assertEquals(5, login.getInt("callback_id"));
        JSONObject result = login.getJSONObject("data").getJSONObject("result");
        // Both requested permissions, public_profile and user_friends, are reported granted.
        assertEquals(2, result.getJSONArray("granted_permissions").length());
        JSONObject token = FacebookProxyPacker.UnpackJsonObject(FacebookProxyUnityInterface.GetAccessToken());
        assertEquals(result.getJSONObject("token").getString("user_id"), token.getString("user_id"));
        // GetAccessToken returns a packed token whose user_id matches the login result's and whose
        // app_id is fb-app.
        assertEquals("fb-app", token.getString("app_id"));

        FacebookProxyUnityInterface.StartGraphRequest("me", pack("{\"fields\":\"id,name\"}"), "GET", 6);
        JSONObject graph = reply(3).getJSONObject("data");
        // The graph result echoes the fields parameter that was sent, and a successful answer has
        // no error key.
        assertEquals("id,name", graph.getJSONObject("result").getString("fields"));
        assertFalse(graph.has("error"));

        FacebookProxyUnityInterface.LogOut();
        assertNull(FacebookProxyUnityInterface.GetAccessToken());
        FacebookProxyUnityInterface.OpenGameRequestDialog("t", "m", "", pack("[\"42\"]"), 7);
        // Logout may add its own token and profile notices, so the dialog's answer is taken as the
        // last reply rather than by a fixed index.
        JSONObject request = reply(replies().size() - 1);
        assertEquals(7, request.getInt("callback_id"));
        // With no token, the dialog fails with FacebookProxyRequestDialogResultFailed under
        // callback 7.
        assertEquals(FacebookProxy.FacebookProxyRequestDialogResultFailed, request.getJSONObject("data").getInt("result_code"));
        FacebookProxy.GetInstance().OnDestroy();
    }
}
