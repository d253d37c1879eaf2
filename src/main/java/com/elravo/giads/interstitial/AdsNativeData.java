package com.elravo.giads.interstitial;

/**
 * Texts and icon of a loaded native ad, for the game to draw.
 */
public class AdsNativeData {
    public String mAdTitle;
    public String mAdSocialContext;
    public String mAdBody;
    public String mAdCallToAction;
    public String mAdIconURL;
}
