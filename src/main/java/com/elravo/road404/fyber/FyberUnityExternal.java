/*
 * Static entry points that let Unity reach the FyberProxy owned by the current activity and
 * forward each call to it. If the current activity is not a GoogleGameActivity, or is null,
 * isInstance fails. In that case requestOffers does nothing, and canStartOffers and startOffers
 * return false without touching any ad state.
 */
package com.elravo.road404.fyber;

import android.app.Activity;

import com.elravo.road404.game.GoogleGameActivity;
import com.unity3d.player.UnityPlayer;

public class FyberUnityExternal {
    public static void requestOffers() {
        Activity activity = UnityPlayer.currentActivity;
        if (GoogleGameActivity.class.isInstance(activity)) {
            GoogleGameActivity googleGameActivity = (GoogleGameActivity) activity;
            FyberProxy fyberProxy = googleGameActivity.getFyberProxy();
            fyberProxy.requestOffers();
        }
    }

    public static boolean canStartOffers() {
        boolean ret = false;

        Activity activity = UnityPlayer.currentActivity;
        if (GoogleGameActivity.class.isInstance(activity)) {
            GoogleGameActivity googleGameActivity = (GoogleGameActivity) activity;
            FyberProxy fyberProxy = googleGameActivity.getFyberProxy();
            ret = fyberProxy.canStartOffers();
        }

        return ret;
    }

    public static boolean startOffers() {
        boolean ret = false;

        Activity activity = UnityPlayer.currentActivity;
        if (GoogleGameActivity.class.isInstance(activity)) {
            GoogleGameActivity googleGameActivity = (GoogleGameActivity) activity;
            FyberProxy fyberProxy = googleGameActivity.getFyberProxy();
            ret = fyberProxy.startOffers();
        }

        return ret;
    }
}
