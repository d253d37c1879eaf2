// Stand-in for the MoPub SDK, which can't be had here: ad error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    VIDEO_PLAYBACK_ERROR
}
