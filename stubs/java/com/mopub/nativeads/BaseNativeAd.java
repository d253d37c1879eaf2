// Stand-in for the MoPub SDK, which can't be had here: the content of a native ad.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
