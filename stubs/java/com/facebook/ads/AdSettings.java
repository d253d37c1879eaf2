// Stand-in for the Facebook Audience Network SDK, which can't be had here: SDK settings. The stand-
// in serves the same ads to test devices as to others, so it keeps no list of them.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
