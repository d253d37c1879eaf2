/*
 * Tracks one in-house ad through its load cycle: prepare asks the bidder for a bid,
 * BidResultListener moves the state on, and reset clears the fetcher and bids again. Path getters
 * prefer the local path from the bid and otherwise fall back to identifiers held by the fetcher.
 * The state, localPath and remoteUrl fields are shared with the listener classes of this package.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giservices.utils.GILogger;

public class CacheManager {

    private boolean enabled;

    private InhouseBidder loader;

    InhouseAdsIntegration owner;

    InhouseFetcher resourceCache;

    LoadState state;

    String localPath;

    String remoteUrl;

    public CacheManager(InhouseAdsIntegration o) {
        owner = o;
        loader = new InhouseBidder(owner);
        resourceCache = new InhouseFetcher(owner);
        state = LoadState.INITED;
        enabled = true;
        // Starts empty rather than null so isLocallyReady can call startsWith before any bid
        // arrives.
        remoteUrl = "";
        prepare();
    }

    public String getCachePath() {
        return resourceCache.getFinalId();
    }

    public String getLocalPath() {
        if (localPath != null && !localPath.isEmpty()) {
            return localPath;
        }
        return getCacheDir();
    }

    public String getCacheDir() {
        return resourceCache.getRequestId();
    }

    public String getCacheUrl() {
        return resourceCache.getVideoId();
    }

    public boolean isReady() {
        return state == LoadState.READY;
    }

    public boolean isLocallyReady() {
        return (state == LoadState.READY) && !remoteUrl.startsWith("http://") && !remoteUrl.startsWith("https://");
    }

    public synchronized void prepare() {
        if (!enabled) {
            GILogger.d("CACHE: Not preparing as we can't load");
            return;
        }
        // Blocks a second bid while one is pending or done; INITED and FAILED both let a new
        // request start.
        if (state == LoadState.READY || state == LoadState.LOADING) {
            GILogger.d("CACHE: Not preparing cache due to its state: " + state);
        } else {
            GILogger.d("CACHE: Preparing cache");
            state = LoadState.LOADING;
            localPath = null;
            loader.requestBid(new BidResultListener(this));
        }
    }

    public void reset() {
        resourceCache.clearCache();
        resourceCache.resetCache();
        // Set to INITED before prepare so that a READY state does not stop the new bid.
        state = LoadState.INITED;
        prepare();
    }

    public InhouseBidder getLoader() {
        return loader;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        if (localPath != null && !localPath.isEmpty()) {
            return localPath;
        }
        return getCacheUrl();
    }
}
