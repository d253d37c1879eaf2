/*
 * Runnable that rebuilds an InhouseFetcher's asset URLs and ids from its stored cacheJson and
 * starts asset downloads. It follows the network success path but does not rewrite the cache. Bad
 * JSON or a missing key clears and resets the cache and reports failure to the callback.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giads.RequestCallback;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.utils.GILogger;

import org.json.JSONObject;

class InhouseResponseParser implements Runnable {
    final InhouseFetcher owner;
    final RequestCallback listener;

    InhouseResponseParser(InhouseFetcher cache, RequestCallback callback) {
        owner = cache;
        listener = callback;
    }

    @Override
    public void run() {
        try {
            JSONObject json = new JSONObject(owner.cacheJson);
            if (GISettings.TEST_VIDEOS) {
                owner.videoUrl = GISettings.TEST_VIDEOS_URL + ".mp4";
                owner.finalUrl = GISettings.TEST_VIDEOS_URL + ".zip";
            } else {
                owner.videoUrl = json.getString("video");
                owner.finalUrl = json.getString("final");
            }
            // getString throws when a key is missing, so if any of the required fields is absent,
            // control goes to the catch.
            owner.videoId = json.getString("video_id");
            owner.finalId = json.getString("final_id");
            GILogger.d("GI inhouse Ids: " + owner.videoId + " / " + owner.finalId + " video url: " + owner.videoUrl + " with final: " + owner.finalUrl);
            owner.downloadAssets(listener);
        } catch (Exception e) {
            owner.clearCache();
            owner.resetCache();
            listener.OnRequestFailed(e.getMessage());
        }
    }
}
