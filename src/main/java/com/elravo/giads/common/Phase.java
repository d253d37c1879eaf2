package com.elravo.giads.common;

/**
 * What GIInhouseActivity is showing: a preroll video, an ad video, the end card after it, or a
 * web page ad.
 */
public enum Phase {
    PREROLL,
    VIDEO,
    FINAL,
    WEB
}
