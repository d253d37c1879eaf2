package com.elravo.road404;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Reads what the Java side sent to Unity (the Unity stand-in logs each message). */
public final class UnityLog {
    /** Runs what is posted to the main looper, then returns the messages sent to the object's method. */
    public static List<String> messages(String object, String method) {
        shadowOf(Looper.getMainLooper()).idle();
        String prefix = "UnitySendMessage " + object + " " + method + " ";
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith(prefix))
                out.add(item.msg.substring(prefix.length()));
        return out;
    }

    public static String last(String object, String method) {
        List<String> all = messages(object, method);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
