/*
 * Receives the token the game supplies for a custom Facebook app id. A user-cancel error is logged
 * and reported as failure, and a non-empty token goes to the callback. Otherwise the listener
 * falls back to authorizing through the Facebook connector on the main thread, with the same app
 * id and permissions.
 */
package com.elravo.fzmobile.fzview;

import android.text.TextUtils;

import com.elravo.fzmobile.facebook.FacebookCallback;
import com.elravo.fzmobile.facebook.FacebookConnector;

import java.util.ArrayList;
import java.util.logging.Level;

class FacebookConnectListener implements FacebookConnector {
    private final FacebookCallback callback;
    private final String appId;
    private final ArrayList<String> permissions;

    final FacebookLoginTask owner;

    FacebookConnectListener(FacebookLoginTask owner, FacebookCallback callback, String appId, ArrayList<String> permissions) {
        this.owner = owner;
        this.callback = callback;
        this.appId = appId;
        this.permissions = permissions;
    }

    @Override
    public void connect(String accessToken, Error e) {
        if (e instanceof FzUserCanceledError) {
            this.owner.controller.LOGGER.log(Level.SEVERE, e.getMessage());
            this.callback.onError();
        } else {
            // Any other error with an empty token also takes the reauthorize path.
            if (!TextUtils.isEmpty(accessToken)) {
                this.callback.onSuccess(accessToken);
            } else {
                this.owner.controller.getFzView().postToMainThread(new FacebookReauthorizeTask(this, this.appId, this.permissions, this.callback));
            }
        }
    }
}
