package com.elravo.giads.mediators;

import android.app.Activity;

/**
 * Gets the host activity's pause and resume through GIAds.
 */
public interface ActivityLifecycleListener {
    void OnPause(Activity activity);
    void OnResume(Activity activity);
}
