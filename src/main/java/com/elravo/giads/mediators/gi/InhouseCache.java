/*
 * Tracks whether an in-house ad is cached locally. It starts a load through InhouseLoader on
 * construction and on reset, and answers ad ID, file ID and video name queries through
 * InhouseFetcher. prepare moves the state from INITED to LOADING and hands this object to
 * InhouseCacheLoadCallback.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giservices.utils.GILogger;

public class InhouseCache {

    String adId;
    String url;
    InhouseCacheState state;
    InhouseFetcher fetcher;
    private InhouseLoader loader;
    GiInhouseProvider integration;
    private boolean enabled;

    public InhouseCache(GiInhouseProvider inhouseIntegration) {
        this.integration = inhouseIntegration;
        loader = new InhouseLoader(integration);
        fetcher = new InhouseFetcher(this.integration);
        state = InhouseCacheState.INITED;
        enabled = true;
        url = "";
        prepare();
    }

    public String getAdId() {
        // Falls back on the video name when no ad ID is set, whereas getPreferredAdId falls back
        // on the default ad ID.
        if (adId == null || adId.isEmpty()) return getVideoName();
        return adId;
    }

    public void setEnabled(boolean f) {
        enabled = f;
    }

    public InhouseLoader getLoader() {
        return loader;
    }

    public String getFid() {
        return fetcher.getFid();
    }

    public String getPreferredAdId() {
        if (adId == null || adId.isEmpty()) return getDefaultAdId();
        return adId;
    }

    public String getDefaultAdId() {
        return fetcher.getDefaultAdId();
    }

    public String getVideoName() {
        return fetcher.getVideoName();
    }

    public boolean isReady() {
        return (state == InhouseCacheState.READY);
    }

    public boolean isPlayable() {
        // Playable means READY with a url that is not http or https; the initial empty url passes
        // this test.
        return (state == InhouseCacheState.READY) && !url.startsWith("http://") && !url.startsWith("https://");
    }

    public synchronized void prepare() {
        if (!enabled) {
            GILogger.d("CACHE: Not preparing as we can't load");
            return;
        }
        // A load that is running or already finished is not restarted, so repeated calls start at
        // most one load.
        if (state != InhouseCacheState.READY && state != InhouseCacheState.LOADING) {
            GILogger.d("CACHE: Preparing cache");
            state = InhouseCacheState.LOADING;
            // Clearing the ad ID makes getAdId return the video name while loading.
            adId = null;
            loader.load(new InhouseCacheLoadCallback(this));
        } else {
            GILogger.d("CACHE: Not preparing cache due to its state: " + state);
        }
    }

    public void reset() {
        fetcher.clear();
        fetcher.reset();
        // Setting INITED first lets prepare start a new load even if the cache was READY.
        state = InhouseCacheState.INITED;
        prepare();
    }
}
