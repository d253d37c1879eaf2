/*
 * Wraps one AdMob interstitial ad unit under a pool name, with flags that track whether an ad is
 * loading or loaded. load creates the InterstitialAd the first time, bound to the activity passed
 * in, and attaches an AdmobInterstitialListener. It then requests an ad on the UI thread, but only
 * when canLoad allows. show stores the display listener and displayer, then displays on the UI
 * thread through PoolDisplayRunnable. The fields are package-visible so that the listener and the
 * runnable can read and write them directly.
 */
package com.elravo.giads.mediators.admob;

import android.app.Activity;

import com.elravo.giads.GIAds;
import com.elravo.giads.interstitial.AdsDisplayInterstitialListener;
import com.elravo.giservices.utils.GILogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitialPool {
    private String name;
    /**
     * Set by the listener on load success and cleared by PoolDisplayRunnable after showing.
     */
    boolean loaded;
    /**
     * True from the moment a request is posted until the listener reports success or failure.
     */
    boolean loading;
    InterstitialAd interstitialAd;
    String unitId;
    GIAds ads;
    AdsDisplayInterstitialListener displayListener;
    AdmobInterstitial displayer;
    /**
     * Holds the name of the last load error, not the pool's name. It is null until the first
     * failure and is returned by getError.
     */
    String poolName;

    public AdmobInterstitialPool(String name_, GIAds ads_, String keyString) {
        name = name_;
        ads = ads_;
        unitId = keyString;
        loaded = false;
        loading = false;
    }

    private void requestAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean canLoad() {
        // Example: loaded=false and loading=true (a request is in flight) gives false, so load
        // will not queue a second request.
        return !loaded && !loading;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getName() {
        return name;
    }
    public boolean isLoading() {
        return loading;
    }
    public String getError() {
        return poolName;
    }

    public void load(Activity activity) {
        GILogger.d("Admob trying to load interstitial " + getName());
        // A null or empty unit id returns before any ad object exists, so interstitialAd stays
        // null.
        if (unitId == null || unitId.equals("")) {
            GILogger.d("Admob interstitial key fail");
            return;
        }

        // Created only once. Later calls reuse this ad object and its listener, even when they
        // pass a different activity.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(unitId);
            interstitialAd.setAdListener(new AdmobInterstitialListener(this, activity));
        }

        if (canLoad()) {
            // Set before the request is posted, so a second load call made before the UI thread
            // runs requestAd sees canLoad false.
            loading = true;
            activity.runOnUiThread(this::requestAd);
        }
    }

    public void show(Activity activity, AdsDisplayInterstitialListener l, AdmobInterstitial admobInterstitial) {
        displayListener = l;
        displayer = admobInterstitial;

        // The listener and displayer are stored before posting, so
        // AdmobInterstitialListener.onAdOpened can find them when the ad opens.
        activity.runOnUiThread(new PoolDisplayRunnable(this));
    }

    public boolean hasUnitId() {
        // Same test as the guard in load, so a pool that passes here also gets past that guard.
        return (unitId!= null && !unitId.equals(""));
    }
}
