package com.eltenix.core.utils.log;

/**
 * How much the SDK writes to the log: nothing, or its info messages.
 */
public enum LogLevel {
    No,
    Info
}
