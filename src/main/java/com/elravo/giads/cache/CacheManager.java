/*
 * Each ad kind has the same three fields and runs the same cycle: a result is recorded with its
 * time, then read back through the failed check or the cached getter until it ages out, is shown
 * or is cleared. Every method is synchronized on the instance, so the displayer, flag and time of
 * a kind always change together.
 */
package com.elravo.giads.cache;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayerInterstitial;
import com.elravo.giads.rewarded.AdsDisplayer;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

/**
 * Keeps the last rewarded and the last interstitial request result. A prepared displayer that was
 * not shown is handed to the next request for up to MAX_CACHE_TIME seconds; a failure is repeated
 * for MAX_FAILED_TIME seconds without a new auction.
 */
public class CacheManager {
    private AdsDisplayer video;
    private boolean videoFailed;
    /**
     * Set by each recorded result, failed or not, so the failure window and the cache lifetime
     * both count from this time.
     */
    private long videoTime;

    private AdsDisplayerInterstitial interstitial;
    private boolean interstitialFailed;
    private long interstitialTime;

    public CacheManager(GIAds ads) {
    }

    /**
     * Whole seconds, truncated: 1999 ms counts as 1, so an entry expires only once the full second
     * count reaches the limit.
     */
    private static long secondsSince(long time) {
        return (System.currentTimeMillis() - time) / 1000;
    }

    public synchronized boolean isVideoFailed() {
        // Example: with MAX_FAILED_TIME 30, a failure recorded 29 s ago still answers true, and
        // one recorded 30 s ago answers false, so a new auction may run.
        return AdsSettings.CACHE_ENABLED && videoFailed && secondsSince(videoTime) < AdsSettings.MAX_FAILED_TIME;
    }

    public synchronized AdsDisplayer getCachedVideo() {
        if (!AdsSettings.CACHE_ENABLED || video == null)
            return null;
        // Either limit ends the entry, its age or the displayer's own IsOutofTime; clearing the
        // field makes later calls return null without checking again.
        if (secondsSince(videoTime) >= AdsSettings.MAX_CACHE_TIME || video.IsOutofTime()) {
            GILogger.d("Cached video expired: " + video);
            video = null;
        }
        return video;
    }

    public synchronized void onVideoRequestResult(boolean failed, AdsDisplayer displayer) {
        videoFailed = failed;
        // Replaces any earlier cached displayer and restarts the clock, also for a failed result.
        video = displayer;
        videoTime = System.currentTimeMillis();
    }

    public synchronized void onVideoShown(AdsDisplayer displayer) {
        // Identity check: showing an older displayer after a newer result was recorded leaves the
        // newer one cached.
        if (video == displayer)
            video = null;
    }

    public synchronized void clearVideoCache() {
        video = null;
        videoFailed = false;
    }

    public synchronized boolean isInterstitialFailed() {
        return AdsSettings.CACHE_INTER_ENABLED && interstitialFailed && secondsSince(interstitialTime) < AdsSettings.MAX_INTER_FAILED_TIME;
    }

    public synchronized AdsDisplayerInterstitial getCachedInterstitial() {
        if (!AdsSettings.CACHE_INTER_ENABLED || interstitial == null)
            return null;
        if (secondsSince(interstitialTime) >= AdsSettings.MAX_INTER_CACHE_TIME || interstitial.IsOutofTime()) {
            GILogger.d("Cached interstitial expired: " + interstitial);
            interstitial = null;
        }
        return interstitial;
    }

    public synchronized void onInterstitialRequestResult(boolean failed, AdsDisplayerInterstitial displayer) {
        interstitialFailed = failed;
        interstitial = displayer;
        interstitialTime = System.currentTimeMillis();
    }

    /**
     * Unlike the video side, this clears whichever interstitial is cached, without comparing it
     * with the one shown.
     */
    public synchronized void onInterstitialShown() {
        interstitial = null;
    }

    public synchronized void clearInterstitialCache() {
        // The time is left as is; with the flag false it no longer matters.
        interstitial = null;
        interstitialFailed = false;
    }
}
