// Stand-in for Firebase Analytics (com.google.firebase.analytics), which can't be had here. Events
// and the user id are logged under the tag "FirebaseAnalytics" in place of being uploaded.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId " + id);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }
}
