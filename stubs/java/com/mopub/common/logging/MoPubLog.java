// Stand-in for the MoPub SDK, which can't be had here: log levels.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { DEBUG, NONE }
}
