/*
 * Receives AdMob interstitial callbacks for one AdmobInterstitialPool and writes the results back
 * into that pool's package-visible fields. Load results set the pool's loaded and loading flags,
 * which canLoad reads to decide whether another request may start. A failed load also records a
 * readable error name, which getError returns. Opening an ad notifies the pool's pending display
 * listener and reports to GIAds. Closing notifies that listener once, clears it, and starts
 * loading the next ad with the same activity.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;

import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

class AdmobInterstitialListener extends AdListener {
    /**
     * The pool whose flags, listener and error text these callbacks update.
     */
    final AdmobInterstitialPool pool;
    /**
     * Activity kept so that onAdClosed can pass it to pool.load for the next request.
     */
    final Activity activity;

    AdmobInterstitialListener(AdmobInterstitialPool p, Activity a) {
        pool = p;
        activity = a;
    }

    @Override
    public void onAdClosed() {
        GILogger.d("onAdClosed");
        if (pool.displayListener != null) {
            pool.displayListener.OnInterstitialFinished();
            // Cleared after notifying, so a later close with no new show call triggers no second
            // OnInterstitialFinished.
            pool.displayListener = null;
        }
        // Reload runs on every close, even when no listener was set. Because onAdOpened leaves
        // loaded untouched and PoolDisplayRunnable clears it, canLoad is normally true here and a
        // new request starts.
        pool.load(activity);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Reset first, so an error code matched by none of the branches below reports "UNKNOWN"
        // rather than an earlier error.
        pool.poolName = "UNKNOWN";
        String desc = "unknown";
        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
            desc = "AdRequest.ERROR_CODE_INTERNAL_ERROR - " +
                    "Something happened internally; " +
                    "for instance, an invalid response was received from the ad server";
            pool.poolName = "AdRequest.ERROR_CODE_INTERNAL_ERROR";
        } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
            desc = "AdRequest.ERROR_CODE_INVALID_REQUEST - " +
                    "The ad request was invalid; " +
                    "for instance, the ad unit ID was incorrect";
            pool.poolName = "AdRequest.ERROR_CODE_INVALID_REQUEST";
        } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            desc = "AdRequest.ERROR_CODE_NETWORK_ERROR - " +
                    "The ad request was unsuccessful due to network connectivity";
            pool.poolName = "AdRequest.ERROR_CODE_NETWORK_ERROR";
        } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL ) {
            desc = "AdRequest.ERROR_CODE_NO_FILL - " +
                    "The ad request was successful, but no ad was returned due to lack of ad inventory";
            pool.poolName = "AdRequest.ERROR_CODE_NO_FILL";
        }
        GILogger.d("onAdFailedToLoad: " + errorCode + ": " + desc);
        // Both flags are cleared, so canLoad returns true and the next load call (for example from
        // showInterstitial) sends a fresh request.
        pool.loaded = false;
        pool.loading = false;
    }

    @Override
    public void onAdLeftApplication() {
        GILogger.d("onAdLeftApplication");
    }

    @Override
    public void onAdLoaded() {
        GILogger.d("onAdLoaded");
        // loading is cleared while loaded stays true, so canLoad stays false until
        // PoolDisplayRunnable resets loaded after showing.
        pool.loaded = true;
        pool.loading = false;
    }

    @Override
    public void onAdOpened() {
        GILogger.d("onAdOpened");
        if (pool.displayListener != null) {
            pool.displayListener.OnInterstitialStarted();
            // GIAds is told the displayer finished as soon as the ad opens, not when it closes.
            // The listener is kept until onAdClosed so it can still receive
            // OnInterstitialFinished.
            pool.ads.DisplayerInterstitialFinished(pool.displayer, true, false);
        }
    }
}
