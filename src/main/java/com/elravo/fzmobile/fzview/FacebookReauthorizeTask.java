/*
 * Runs the direct Facebook authorization for an app id and permissions the game gave no token for.
 * It reaches the controller and activity through the connect listener and its login task. The
 * original callback receives the result, so the page's named function is still called.
 */
package com.elravo.fzmobile.fzview;

import android.app.Activity;

import com.elravo.fzmobile.facebook.FacebookCallback;

import java.util.ArrayList;

class FacebookReauthorizeTask implements Runnable {
    private final String  appId;
    private final ArrayList<String> permissions;
    private final FacebookCallback callback;
    final FacebookConnectListener owner;

    FacebookReauthorizeTask(FacebookConnectListener owner, String appId, ArrayList<String> permissions, FacebookCallback callback) {
        this.owner = owner;
        this.appId = appId;
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.owner.owner.controller.getFzView().getFacebook().authorize(
                (Activity) this.owner.owner.controller.getContext(),
                this.appId,
                this.permissions,
                this.callback);
    }
}
