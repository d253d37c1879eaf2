package com.elravo.fzmobile.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's own Facebook sign-in, used when the game hands over no token. No Facebook SDK is linked
 * into this build, so a sign-in always ends unsigned and the page gets no token.
 */
public class FacebookSession {
    private final Logger logger = Logger.getLogger("FacebookSession");

    public void authorize(Activity activity, String appId, List<String> permissions, FacebookCallback callback) {
        logger.log(Level.INFO, "No Facebook sign-in available for app " + appId);
        callback.onError();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
