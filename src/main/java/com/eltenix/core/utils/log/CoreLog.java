package com.eltenix.core.utils.log;

import android.util.Log;

/**
 * The SDK's log. Quiet until the app raises the level through ElteNix.setLogLevel.
 */
public class CoreLog {

    private static LogLevel logLevel = LogLevel.No;

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void d(String tag, String message) {
        if (logLevel != LogLevel.No) {
            // Log refuses a null message, and exception messages may be null.
            Log.d(tag, String.valueOf(message));
        }
    }
}
