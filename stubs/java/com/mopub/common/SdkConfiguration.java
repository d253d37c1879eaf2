// Stand-in for the MoPub SDK, which can't be had here: the SDK configuration (an ad unit id and a
// log level).
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
