/*
 * Static entry points that forward each call to the FacebookController owned by the current
 * activity, fetching it fresh through getFacebookController every time. If
 * UnityPlayer.currentActivity is not a BaseGameActivity, or that activity returns no controller,
 * the void methods do nothing, the access token getter returns an empty string and the session
 * state getter returns -1. _FacebookLogEvent also turns a JSON object string into a Bundle of
 * string values before forwarding it.
 */
package com.elravo.road404.facebook;

import android.os.Bundle;
import android.util.Log;

import com.elravo.road404.game.BaseGameActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;

import org.json.JSONObject;

public class FacebookUnityExternal {

    public static String _FacebookGetAccessToken() {
        FacebookController fc = getFacebookController();
        return fc != null ? fc.getAccessToken() : "";
    }

    public static int _FacebookGetSessionState() {
        FacebookController fc = getFacebookController();
        // Callers cannot tell -1 from a real state unless getSessionState never returns it,
        // because -1 only marks that no controller was reachable.
        return fc != null ? fc.getSessionState() : -1;
    }

    public static void _FacebookOpenSession() {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.openSession();
        }
    }

    public static void _FacebookCloseSession() {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.closeSession();
        }
    }

    public static void _FacebookFeedDialog(String name, String caption, String description, String link, String picture, String to, int userdata) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.feedDialog(name, caption, description, link, picture, to, userdata);
        }
    }

    public static void _FacebookRequestDialog(String title, String message, String data, String to, int userdata) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.requestDialog(title, message, data, to, userdata);
        }
    }

    public static void _FacebookPublishAction(String actionType, String objectName, String objectUrl, int userdata) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.publishAction(actionType, objectName, objectUrl, userdata);
        }
    }

    public static void _FacebookPublishPicture(String url, String message) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            // This entry point takes no userdata argument, so 0 is always passed on to
            // publishPicture.
            fc.publishPicture(url, message, 0);
        }
    }

    public static void _FacebookRequestMe(int userdata) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.requestMe(userdata);
        }
    }

    public static void _FacebookRequestFriends(int userdata) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.requestFriends(userdata);
        }
    }

    public static void _FacebookRequestInvitableFriends(int userdata) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.requestInvitableFriends(userdata);
        }
    }

    public static void _FacebookLogEvent(String eventName, float valueToSum, String parameters) {
        FacebookController fc = getFacebookController();
        try {
            if (fc != null) {
                Bundle bundle = new Bundle();
                // The parameters must form a JSON object; malformed text throws a JSONException
                // before logEvent runs, so nothing is logged for that event.
                JSONObject obj = new JSONObject(parameters);
                Iterator<?> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object value = obj.get(key);
                    // Each value is stored through toString, so numbers and nested JSON become
                    // strings; for example {"level":3} becomes the key "level" with the string
                    // "3".
                    bundle.putString(key, value.toString());
                }

                // The float is widened to double to match logEvent.
                fc.logEvent(eventName, (double) valueToSum, bundle);
            }
        }
        catch (Exception excep) {
            // Any failure here is swallowed after logging, tagged with the package name, so the
            // caller never sees an exception.
            Log.e(UnityPlayer.currentActivity.getPackageName(), excep.toString());
        }
    }

    public static void _FacebookCheckPermission(String permission, boolean recover, int userdata) {
        FacebookController fc = getFacebookController();
        if (fc != null) {
            fc.checkPermission(permission, recover, userdata);
        }
    }

    /**
     * The result is null unless the current activity is a BaseGameActivity, and it is never
     * cached, so a change of activity takes effect on the next call.
     */
    private static FacebookController getFacebookController() {
        FacebookController fc = null;
        if (UnityPlayer.currentActivity instanceof BaseGameActivity) {
            BaseGameActivity activity = (BaseGameActivity) UnityPlayer.currentActivity;
            fc = activity.getFacebookController();
        }

        return fc;
    }

}
