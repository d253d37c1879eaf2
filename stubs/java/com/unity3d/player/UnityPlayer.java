// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player): holds the current activity and
// logs each message the Java side sends to a game object, in place of delivering it to the engine.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
