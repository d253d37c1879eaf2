/*
 * Static logging front end. Each message goes to Android's Log at its level when
 * GISettings.mDebugLogging is on. Every Error is also reported through mServices as an "error_log"
 * event whenever mServices is set. The isReporting flag keeps a log call made during that report
 * from reporting again.
 */
package com.elravo.giservices.utils;

import android.util.Log;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.stats.AdsEvent;

public class GILogger {

    public static GIServices mServices;
    public final static String LOG_TAG = "";

    enum LogLevel {
        Debug,
        Warning,
        Error
    }

    /**
     * Output is split into pieces of at most 2048 characters; a 5000-character message becomes
     * pieces of 2048, 2048 and 904.
     */
    private static void log(LogLevel level, String message) {
        if (GISettings.mDebugLogging) {
            int index = 0;
            while (index < message.length()) {
                String msg = message.substring(index, Math.min(message.length(), index + 2048));
                switch (level) {
                    case Error:
                        Log.e(LOG_TAG, msg);
                        break;
                    case Warning:
                        Log.w(LOG_TAG, msg);
                        break;
                    case Debug:
                        Log.d(LOG_TAG, msg);
                        break;
                    default:
                        Log.v(LOG_TAG, msg);
                        break;
                }
                index += 2048;
            }
        }

        // Reporting runs even with debug logging off; log_posted tells the receiver whether the
        // text also went to Log.
        if (mServices != null && level == LogLevel.Error && !isReporting) {
            // Recursion guard: an error logged from inside RecordInnerEvent re-enters log and is
            // written but not reported again.
            isReporting = true;
            try {
                mServices.RecordInnerEvent(new AdsEvent("error_log")
                    .With("error", message, true)
                    .With("log_posted", GISettings.mDebugLogging)
                );
            } catch (Exception e) {
                GILogger.w("GILogger: exception during sending error message: " + e.getMessage());
            }
            isReporting = false;
        }
    }

    public static void e(String message) {
        log(LogLevel.Error, message);
    }

    public static void w(String message) {
        log(LogLevel.Warning, message);
    }

    public static void d(String message) {
        log(LogLevel.Debug, message);
    }

    private static boolean isReporting = false;
}
