/*
 * Tracks the app's foreground session from activity lifecycle callbacks and starts or ends an
 * SDKClient session to match. Each activity is keyed by its hash code in a map of started flags; a
 * stop that leaves no activity flagged as started ends the session, and the next start after that
 * opens a new one. Constructing the tracker already starts a session.
 */
package com.eltenix.core.logic.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltenix.core.logic.SDKClient;

import java.util.HashMap;

public class ActivitySessionTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * True only after endTrackedSession; it begins true, but the constructor starts a session at
     * once and clears it.
     */
    private boolean sessionEnded = true;
    // Activity hash code -> whether the activity is currently started
    private HashMap<Integer, Boolean> activityStates = new HashMap<>();

    public ActivitySessionTracker() {
        startTrackedSession();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation already marks the activity as started, before onActivityStarted arrives for it.
        activityStates.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStates.remove(activity.hashCode());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Any pause clears the flag, so a following start opens no new session unless a stop has
        // ended the current one in between.
        sessionEnded = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStates.put(activity.hashCode(), true);
        // Only a start after endTrackedSession opens a new session, for example when the app
        // returns after all its activities were stopped.
        if (sessionEnded) {
            startTrackedSession();
        }
        activityStates.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStates.put(activity.hashCode(), false);
        // With activities A and B both started, stopping A leaves B flagged and the session goes
        // on; stopping B too ends it.
        if (noActivitiesStarted()) {
            endTrackedSession();
        }
    }

    private void endTrackedSession() {
        SDKClient.getInstance().endSession();
        sessionEnded = true;
    }

    /**
     * An empty map also counts as no activity started, so it returns true.
     */
    private boolean noActivitiesStarted() {
        for (Boolean activityStarted : activityStates.values()) {
            if (activityStarted) {
                return false;
            }
        }
        return true;
    }

    private void startTrackedSession() {
        SDKClient.getInstance().startSession();
        sessionEnded = false;
    }
}
