// Stand-in for the Facebook SDK 3.x Session, which can't be had here. A plain sign-in: opening a
// session asks no one, it opens for the permissions asked with a fresh token; new permissions are
// granted as asked. Each state change reaches the session's callbacks on the main looper, as the
// SDK's do. The token and permissions are saved to and restored from the activity's Bundle.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        StatusCallback callback;
        List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this.permissions = Arrays.asList(permissions);
        }

        /**
         * The audience is ignored here, unlike the SDK, which records it for the publish
         * permissions asked.
         */
        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }
    }

    private static final String KEY_TOKEN = "com.facebook.Session.token";
    private static final String KEY_PERMISSIONS = "com.facebook.Session.permissions";
    private static Session activeSession;

    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    final Set<String> permissions = new LinkedHashSet<String>();
    private volatile SessionState state = SessionState.CREATED;
    private String accessToken;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy, StatusCallback callback, Bundle bundle) {
        String token = bundle.getString(KEY_TOKEN);
        if (token == null)
            return null;
        Session session = new Session(context);
        session.accessToken = token;
        session.permissions.addAll(bundle.getStringArrayList(KEY_PERMISSIONS));
        session.state = SessionState.CREATED_TOKEN_LOADED;
        if (callback != null)
            session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && session.accessToken != null) {
            bundle.putString(KEY_TOKEN, session.accessToken);
            bundle.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.permissions));
        }
    }

    /**
     * The session opens even when allowLoginUI is false, unlike the SDK, which then returns null
     * unless a cached token was loaded.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setPermissions(permissions).setCallback(callback));
        return session;
    }

    public static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }

    /**
     * Opening again is accepted in any state, unlike the SDK, which throws once the session has
     * left CREATED and CREATED_TOKEN_LOADED.
     */
    public void openForRead(OpenRequest openRequest) {
        if (openRequest.callback != null)
            addCallback(openRequest.callback);
        permissions.addAll(openRequest.permissions);
        if (accessToken == null)
            accessToken = UUID.randomUUID().toString().replace("-", "");
        change(SessionState.OPENING);
        change(SessionState.OPENED);
    }

    /**
     * Permissions are granted and the state moves to OPENED_TOKEN_UPDATED even for a closed
     * session, unlike the SDK, which refuses a session that is not open.
     */
    public void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        permissions.addAll(newPermissionsRequest.permissions);
        change(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        requestNewReadPermissions(newPermissionsRequest);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        change(SessionState.CLOSED);
    }

    /** No login activity is started by the stand-in, so no result is ever its own. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback))
            callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    private void change(final SessionState newState) {
        state = newState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (StatusCallback callback : callbacks)
                    callback.call(Session.this, newState, null);
            }
        });
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", permissions:" + permissions + "}";
    }
}
