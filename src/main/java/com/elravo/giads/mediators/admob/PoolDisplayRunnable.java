/*
 * Posted to the UI thread by AdmobInterstitialPool.show. It displays the pool's interstitial and
 * clears loaded, so canLoad can allow the next load.
 */
package com.elravo.giads.mediators.admob;

import com.elravo.giservices.utils.GILogger;

class PoolDisplayRunnable implements Runnable {
    final AdmobInterstitialPool pool;

    PoolDisplayRunnable(AdmobInterstitialPool p) {
        pool = p;
    }

    @Override
    public void run() {
        pool.interstitialAd.show();
        pool.loaded = false;
        GILogger.d("Shown for placement: " + pool.unitId + " / " + pool.interstitialAd.getAdUnitId());
    }
}
