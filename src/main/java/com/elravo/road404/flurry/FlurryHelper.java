/*
 * Static hooks that the game activity calls during its lifecycle. Only OnCreate does any work: it
 * reads the FlurryApplicationKey value from GameDataProvider and logs any exception under TAG.
 */
package com.elravo.road404.flurry;

import android.app.Activity;
import android.util.Log;

import com.elravo.road404.game.GameDataProvider;

public class FlurryHelper {

    private static final String TAG = "FlurryHelper";

    public static void OnCreate(Activity aActivity)
    {
        try
        {
            GameDataProvider.Instance().GetValue("FlurryApplicationKey", "");
        }
        catch(Exception ex)
        {
            Log.e(TAG, "Exception", ex);
        }
    }

    public static void OnStart(Activity aActivity)
    {
    }

    public static void OnStop(Activity aActivity)
    {
    }

    public static void SendEvent(String payload)
    {
    }

}
