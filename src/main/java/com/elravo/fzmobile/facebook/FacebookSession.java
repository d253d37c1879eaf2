package com.elravo.fzmobile.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's own Facebook sign-in, used when the game hands over no token: a Facebook SDK session
 * opened for reading with the page's permissions. The page gets its token once it is open, or no
 * token if the sign-in fails.
 */
public class FacebookSession {
    private final Logger logger = Logger.getLogger("FacebookSession");

    private Session session;

    public void authorize(Activity activity, String appId, List<String> permissions, final FacebookCallback callback) {
        logger.log(Level.INFO, "Facebook sign-in for app " + appId);
        session = new Session(activity);
        session.openForRead(new Session.OpenRequest(activity).setPermissions(permissions).setCallback(new Session.StatusCallback() {
            @Override
            public void call(Session opened, SessionState state, Exception exception) {
                if (state.isOpened()) {
                    opened.removeCallback(this);
                    callback.onSuccess(opened.getAccessToken());
                } else if (state.isClosed()) {
                    opened.removeCallback(this);
                    callback.onError();
                }
            }
        }));
    }

    /**
     * The sign-in screen answers here, through the game activity and FzView.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
