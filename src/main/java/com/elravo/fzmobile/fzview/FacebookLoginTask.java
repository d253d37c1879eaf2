/*
 * Starts a Facebook login requested by a page. The arguments hold, in order, the name of the page
 * function for the result, a permission array and an app id. The result reaches the page through
 * FacebookResultCallback, which calls that function with the token or null. A real app id is
 * resolved through the game's observers; an empty or placeholder id goes straight to the Facebook
 * connector.
 */
package com.elravo.fzmobile.fzview;

import android.app.Activity;
import android.text.TextUtils;

import com.elravo.fzmobile.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

class FacebookLoginTask implements Runnable {
    private final JSONArray args;

    final BaseFzViewController controller;

    FacebookLoginTask(BaseFzViewController controller, JSONArray args) {
        this.controller = controller;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            final String name = this.args.optString(0);
            final ArrayList<String> permissions = new ArrayList<String>();
            // A missing or empty permission array yields an empty list rather than an error.
            JSONArray rawPermissions = this.args.optJSONArray(1);
            if (rawPermissions != null && rawPermissions.length() > 0) {
                for (int i = 0; i < rawPermissions.length(); ++i) {
                    permissions.add(rawPermissions.getString(i));
                }
            }
            final String appId = this.args.optString(2);

            FacebookCallback callback = new FacebookResultCallback(this, name);
            // a custom app id is resolved through the game, the default one is authorized directly
            if (!TextUtils.isEmpty(appId) && !"YOUR_FACEBOOK_APP_ID".equals(appId)) {
                this.controller.getFzView()
                .getObservable()
                .dispatchFacebookTokenRequested(appId, permissions, new FacebookConnectListener(this, callback, appId, permissions));
            }
            else {
                this.controller.getFzView().getFacebook().authorize(
                        (Activity) this.controller.getContext(),
                        appId,
                        permissions,
                        callback);
            }
        } catch (JSONException e) {
            // A bad permission entry ends the task here, before the callback exists, so the page's
            // function is never called.
            this.controller.LOGGER.log(Level.SEVERE, "Unexpected json error", e);
        }
    }
}
