/*
 * Receives the outcome of a bid for a CacheManager and writes the local path, remote URL and load
 * state straight into the manager's package-visible fields.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giservices.utils.GILogger;

class BidResultListener implements BidListener {

    final CacheManager manager;

    BidResultListener(CacheManager m) {
        manager = m;
    }

    @Override
    public void onBidReceived(int code, String url, String impression, String localPath) {
        GILogger.d("CACHE: BidResult: " + code + " req id: " + url);
        manager.localPath = localPath;
        manager.remoteUrl = url;

        // Web creatives are shown straight from their URL, everything else is cached first
        if (url.startsWith("http://") || url.startsWith("https://")) {
            GILogger.d("CACHE: OnCacheReadyForWebview");
            manager.state = LoadState.READY;
        } else {
            manager.resourceCache.requestVideo(manager.owner.getAds().GetContext(), url, new CacheListener(this));
        }
    }

    @Override
    public void onBidFailed(String msg) {
        GILogger.d("CACHE: BidFailed: " + msg);
        // Failure ends the load, so the manager's next prepare call is free to start a new bid.
        manager.state = LoadState.FAILED;
    }
}
