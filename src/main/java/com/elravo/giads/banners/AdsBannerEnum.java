package com.elravo.giads.banners;

/**
 * Vertical place of the banner on the screen.
 */
public enum AdsBannerEnum {
    TOP,
    BOTTOM
}
