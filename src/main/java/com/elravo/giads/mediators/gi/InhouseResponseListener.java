/*
 * Handles the HTTP reply for in-house creative metadata on behalf of an InhouseFetcher. On success
 * it copies the video and final asset URLs and ids into the fetcher, starts asset downloads, then
 * stores the raw JSON with a timestamp and writes the cache. An error reply or a parse failure
 * clears and resets the fetcher's cache and reports failure to the callback.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giads.RequestCallback;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GIHTTPListener;
import com.elravo.giservices.utils.GILogger;

import java.util.Calendar;

import org.json.JSONObject;

class InhouseResponseListener implements GIHTTPListener {
    final InhouseFetcher owner;
    final RequestCallback listener;

    InhouseResponseListener(InhouseFetcher cache, RequestCallback callback) {
        owner = cache;
        listener = callback;
    }

    @Override
    public void OnError(String s) {
        owner.clearCache();
        owner.resetCache();
        listener.OnRequestFailed(s);
    }

    @Override
    public void OnSuccess(String s) {
        try {
            JSONObject json = new JSONObject(s);
            // Test mode replaces both asset URLs with the fixed test base plus .mp4 and .zip, but
            // the ids still come from the response.
            if (GISettings.TEST_VIDEOS) {
                owner.videoUrl = GISettings.TEST_VIDEOS_URL + ".mp4";
                owner.finalUrl = GISettings.TEST_VIDEOS_URL + ".zip";
            } else {
                owner.videoUrl = json.getString("video");
                owner.finalUrl = json.getString("final");
            }
            owner.videoId = json.getString("video_id");
            owner.finalId = json.getString("final_id");
            GILogger.d("GI inhouse Ids: " + owner.videoId + " / " + owner.finalId + " video url: " + owner.videoUrl + " with final: " + owner.finalUrl);
            // Downloads start before the cache fields are set. If writing the cache throws, the
            // catch still clears the cache and fails the callback.
            owner.downloadAssets(listener);
            owner.cacheJson = s;
            owner.cacheTimestamp = Calendar.getInstance().getTimeInMillis();
            owner.writeCacheData();
        } catch (Exception e) {
            owner.clearCache();
            owner.resetCache();
            listener.OnRequestFailed(e.getMessage());
        }
    }
}
