/*
 * Told when a preroll starts, ends or fails.
 */
package com.elravo.giads;

/**
 * Outcome of GIAds.ShowPreroll.
 */
public interface PrerollListener {
    void PrerollStarted();
    void PrerollEnded();
    void PrerollFailed();
}
