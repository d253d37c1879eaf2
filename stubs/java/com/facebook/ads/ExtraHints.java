// Stand-in for the Facebook Audience Network SDK, which can't be had here: extra hints about the
// user sent with an ad load.
package com.facebook.ads;

public class ExtraHints {
    public static class Builder {
        public Builder extraData(String extraData) {
            return this;
        }

        public ExtraHints build() {
            return new ExtraHints();
        }
    }
}
