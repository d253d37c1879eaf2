/*
 * A request first checks the stored answer against the bid's request id, otherwise it asks the
 * server; InhouseResponseListener or InhouseResponseParser then handle the answer. downloadAssets
 * chains through InhouseDownloadListener, from video to end card to unpacking, and skips each step
 * whose file already exists. It uses videoUrl, finalUrl, videoId and finalId, which this class
 * never assigns, so they must be filled in first. The stored answer is held both in the fields and
 * in the file, which the constructor reads once.
 */
package com.elravo.giads.mediators.gi;

import android.content.Context;

import com.elravo.giads.RequestCallback;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIAsync;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * Resource cache of the in-house ad: asks GI_VIDEO_URL for the video and end card of a bid, then
 * keeps the video as <cacheDir>/<videoId>.mp4 and the end card in <cacheDir>/<finalId>/ (a zip
 * unpacked there when CACHE_ZIPS is on, else the page alone as index.html). The server's answer
 * is kept in giadscache_inhouse.txt for MAX_GI_CACHE_TIME seconds.
 */
public class InhouseFetcher {
    InhouseAdsIntegration owner;
    String requestId;
    String videoUrl;
    String finalUrl;
    String videoId;
    String finalId;
    String cacheJson;
    /**
     * Milliseconds of the stored answer; resetCache sets it to 0, which makes any answer too old.
     */
    long cacheTimestamp;

    public InhouseFetcher(InhouseAdsIntegration owner) {
        this.owner = owner;
        readCacheData();
    }

    public String getFinalId() {
        return finalId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getVideoId() {
        return videoId;
    }

    private File cacheDir() {
        return owner.getAds().GetContext().getCacheDir();
    }

    /**
     * Valid while the stored answer is for the same request and younger than MAX_GI_CACHE_TIME.
     */
    public boolean isCacheValid(String id) {
        // Age in whole seconds: an answer stored 90 s ago with a limit of 60 is invalid, and a
        // timestamp of 0 gives an age of decades.
        long age = (Calendar.getInstance().getTimeInMillis() - cacheTimestamp) / 1000;
        return cacheJson != null && !cacheJson.isEmpty() && id.equals(requestId) && age < AdsSettings.MAX_GI_CACHE_TIME;
    }

    public void requestVideo(Context context, String id, RequestCallback callback) {
        if (isCacheValid(id)) {
            GILogger.d("CACHE: using stored answer for " + id);
            // The stored answer is parsed through GIAsync instead of making a new request to
            // GI_VIDEO_URL.
            new GIAsync(new InhouseResponseParser(this, callback));
        } else {
            // Recorded before the request so that the answer stored for it matches a later
            // isCacheValid check on the same id.
            requestId = id;
            new GIHTTPHelper(AdsSettings.GI_VIDEO_URL + "app=" + owner.getPlacement() + "&id=" + id).MakeRequest(true, new InhouseResponseListener(this, callback));
        }
    }

    /**
     * Downloads what is missing, video first, then reports to the callback.
     */
    public void downloadAssets(RequestCallback callback) {
        File video = new File(cacheDir(), videoId + ".mp4");
        // File.length is 0 for a missing file, so a missing video and an empty one are both
        // downloaded again.
        if (video.length() > 0) {
            downloadFinal(callback);
        } else {
            owner.getAds().GetDownloadQueue().AddItemToDownload(videoUrl, video.getAbsolutePath(), new InhouseDownloadListener(this, callback, false));
        }
    }

    void downloadFinal(RequestCallback callback) {
        File page = new File(cacheDir(), finalId + "/index.html");
        // index.html marks a usable end card, whether it was downloaded directly or unpacked; a
        // zip without one is fetched again next time.
        if (page.exists()) {
            callback.onRequestCompleted();
            return;
        }
        // The directory is needed both as the parent of the page target and as the destination for
        // unpacking.
        page.getParentFile().mkdirs();
        File target = AdsSettings.CACHE_ZIPS ? new File(cacheDir(), finalId + ".zip") : page;
        owner.getAds().GetDownloadQueue().AddItemToDownload(finalUrl, target.getAbsolutePath(), new InhouseDownloadListener(this, callback, true));
    }

    void unpackFinal() throws Exception {
        if (!AdsSettings.CACHE_ZIPS)
            return;
        File zip = new File(cacheDir(), finalId + ".zip");
        File dir = new File(cacheDir(), finalId);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // Directory entries are skipped because each file creates its own parents; entries
                // whose names contain .. are never written.
                if (entry.isDirectory() || entry.getName().contains(".."))
                    continue;
                File out = new File(dir, entry.getName());
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int count;
                    while ((count = in.read(buffer)) != -1)
                        os.write(buffer, 0, count);
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
            // The zip is deleted even when unpacking throws; the listener then reports a failed
            // end card.
            zip.delete();
        }
    }

    public void writeCacheData() {
        try {
            JSONObject data = new JSONObject();
            // Nulls become empty strings so that readCacheData's getString finds every key.
            data.put("id", requestId == null ? "" : requestId);
            data.put("time", cacheTimestamp);
            data.put("json", cacheJson == null ? "" : cacheJson);
            OutputStream out = new FileOutputStream(new File(cacheDir(), "giadscache_inhouse.txt"));
            try {
                out.write(data.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            GILogger.d("CACHE: failed to write: " + e.getMessage());
        }
    }

    void readCacheData() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(cacheDir(), "giadscache_inhouse.txt")));
            JSONObject data;
            try {
                // One line is enough, since JSONObject.toString writes no line breaks.
                data = new JSONObject(reader.readLine());
            } finally {
                reader.close();
            }
            requestId = data.getString("id");
            cacheTimestamp = data.getLong("time");
            cacheJson = data.getString("json");
        } catch (Exception e) {
            // A missing or broken file leaves cacheJson null, so isCacheValid fails and the next
            // request goes to the server.
            GILogger.d("CACHE: no stored answer: " + e.getMessage());
        }
    }

    /**
     * Deletes the video and end card files of the current answer.
     */
    public void clearCache() {
        // Only the files are removed; the stored answer stays, so a request that still matches it
        // leads downloadAssets to fetch the files again.
        if (videoId != null)
            new File(cacheDir(), videoId + ".mp4").delete();
        if (finalId != null)
            delete(new File(cacheDir(), finalId));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion; a
        // directory is emptied before it is deleted itself.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }

    /**
     * Forgets the stored answer, so the next request asks the server again.
     */
    public void resetCache() {
        // requestId is kept, but the empty answer makes isCacheValid false for every id.
        cacheJson = "";
        cacheTimestamp = 0;
        writeCacheData();
    }
}
