// Stand-in for the Facebook SDK 4.x login manager, which can't be had here. A plain sign-in: no
// login screen is shown; on the main looper the user (one id for the process) is logged in to the
// app (FacebookSdk's app id) with the permissions asked added to those already granted, the
// current token and profile change, and the registered callback gets the result. logOut clears the
// token and profile.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private static final String userId = Long.toString(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Set<String> granted = new HashSet<String>(permissions);
                AccessToken old = AccessToken.getCurrentAccessToken();
                if (old != null)
                    granted.addAll(old.getPermissions());
                AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), FacebookSdk.getApplicationId(), userId, granted, Collections.<String>emptySet());
                AccessToken.setCurrentAccessToken(token);
                if (Profile.getCurrentProfile() == null)
                    Profile.setCurrentProfile(new Profile(userId));
                if (callback != null)
                    callback.onSuccess(new LoginResult(token, new HashSet<String>(permissions), Collections.<String>emptySet()));
            }
        });
    }
}
