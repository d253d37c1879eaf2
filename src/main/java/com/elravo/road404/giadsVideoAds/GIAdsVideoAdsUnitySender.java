/*
 * Relays each video outcome to the Unity GameObject named by GAME_OBJECT by calling a method named
 * after that outcome. The four notify methods differ only in the method name and payload: failure
 * sends its reason, and the others send an empty string. Exceptions are caught and logged, so a
 * failed send never propagates back into the ad callbacks.
 */
package com.elravo.road404.giadsVideoAds;

import com.elravo.road404.tools.Tools;

public class GIAdsVideoAdsUnitySender
{
    /**
     * Must match the name of the receiving object in the Unity scene, just as the constants below
     * must match its method names.
     */
    private static final String GAME_OBJECT = "GIAdsVideoAdsCallbackReceiver";

    private static final String ON_VIDEO_CANCELLED = "OnVideoCancelled";
    private static final String ON_VIDEO_FAILED = "OnVideoFailed";
    private static final String ON_VIDEO_FINISHED = "OnVideoFinished";
    private static final String ON_VIDEO_STARTED = "OnVideoStarted";


    public static void notifyOfVideoCancelled()
    {
        try
        {
            Tools.UnitySendMessageSafe(GAME_OBJECT, ON_VIDEO_CANCELLED, "");
        }
        catch(Exception ex)
        {
            Tools.showExceptionLog(ex);
        }
    }


    public static void notifyOfVideoFailed(String reason)
    {
        try
        {
            Tools.UnitySendMessageSafe(GAME_OBJECT, ON_VIDEO_FAILED, reason);
        }
        catch(Exception ex)
        {
            Tools.showExceptionLog(ex);
        }
    }


    public static void notifyOfVideoFinished()
    {
        try
        {
            Tools.UnitySendMessageSafe(GAME_OBJECT, ON_VIDEO_FINISHED, "");
        }
        catch(Exception ex)
        {
            Tools.showExceptionLog(ex);
        }
    }


    public static void notifyOfVideoStarted()
    {
        try
        {
            Tools.UnitySendMessageSafe(GAME_OBJECT, ON_VIDEO_STARTED, "");
        }
        catch(Exception ex)
        {
            Tools.showExceptionLog(ex);
        }
    }
}
