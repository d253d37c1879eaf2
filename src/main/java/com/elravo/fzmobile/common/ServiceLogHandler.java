package com.elravo.fzmobile.common;

import android.content.Context;
import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Root log handler of the debug mode: when logging is enabled, every record goes to the Android
 * log under its logger's name, with the stack trace of its exception.
 */
public class ServiceLogHandler extends Handler {
    private final boolean logEnabled;

    public ServiceLogHandler(Boolean logEnabled, Context context) {
        this.logEnabled = logEnabled != null && logEnabled;
        setFormatter(new StackTraceFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        if (!logEnabled || !isLoggable(record)) {
            return;
        }
        int level = record.getLevel().intValue();
        int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                : level >= Level.WARNING.intValue() ? Log.WARN
                : level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        Log.println(priority, String.valueOf(record.getLoggerName()), getFormatter().format(record));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
