// Stand-in for the MoPub SDK, which can't be had here: a native ad with static assets. Its title is
// its ad unit id; the other assets are empty.
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
    private final String title;

    StaticNativeAd(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }

    public String getText() { return ""; }

    public String getCallToAction() { return ""; }

    public String getIconImageUrl() { return ""; }
}
