/*
 * Keeps one preroll video in the app cache directory and plays it. The file name of the last
 * finished download is saved to a text file so it survives restarts. setUrl followed by refresh
 * downloads a new video when the URL's last path segment differs or the file is missing, and
 * PrerollDownloadListener swaps the new name in once the download finishes. show starts
 * GIInhouseActivity for a result, and the host must forward onActivityResult so the listener
 * learns whether playback finished.
 */
package com.elravo.giads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elravo.giads.mediators.gi.GIInhouseActivity;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

public class Preroll {
    Context context;
    String url;
    /**
     * Last path segment of the downloaded URL, as read from or written to the cache text file; it
     * stays null until one of those succeeds.
     */
    String fileName;

    private GIAds ads;
    private PrerollListener listener;

    public Preroll(GIAds parent, Context context) {
        this.ads = parent;
        this.context = context;

        readCacheFile();
    }

    public boolean isCached() {
        // With the PREROLL_ENABLED flag off, the video counts as absent even when the file exists,
        // so getCachedPath then returns an empty string.
        if (!AdsSettings.PREROLL_ENABLED) {
            return false;
        }

        if ((fileName != null) && (!fileName.equals(""))) {
            File f = new File(context.getCacheDir().getAbsolutePath(), fileName);
            if (f.exists() && f.length() > 0)
                return true;
        }

        return false;
    }

    public void readCacheFile() {
        try {
            File cacheFile = new File(context.getCacheDir().getAbsolutePath(), "giadscache_preroll.txt");
            BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
            String line;
            String lines = "";

            // Lines are joined without separators, and the writer stores a single line, so the
            // whole content becomes the file name. A missing file ends in the catch and leaves
            // fileName unchanged.
            while ((line = reader.readLine()) != null) {
                lines = lines + line;
            }
            GILogger.d("Readed preroll cache data: " + lines);
            reader.close();

            fileName = lines;
        } catch (Exception ex) {
            GILogger.d("Failed to read cache list: " + ex.getMessage());
        }
    }

    public void refresh() {
        refreshIfChanged();
    }

    public void writeCacheFile() {
        try {
            File cacheFile = new File(context.getCacheDir().getAbsolutePath(), "giadscache_preroll.txt");
            PrintWriter pw = new PrintWriter(new FileOutputStream(cacheFile, false));

            pw.println(fileName);
            GILogger.d("Written preroll cache file: " + fileName);

            pw.close();
        } catch (Exception ex) {
            GILogger.d("Failed to write cache list: " + ex.getMessage());
        }
    }

    public void download() {
        GILogger.d("Downloading new preroll from: " + url);

        // The file is saved under the URL's last segment, the same name refreshIfChanged compares
        // against.
        File f = new File(context.getCacheDir().getAbsolutePath(), extractFileName(url));
        ads.GetDownloadQueue().AddItemToDownload(url, f.getAbsolutePath(),
                new PrerollDownloadListener(this));
    }

    public String getCachedPath() {
        if (isCached()) {
            File f = new File(context.getCacheDir().getAbsolutePath(), fileName);
            return f.getAbsolutePath();
        } else
            return "";
    }

    public void setUrl(String s) {
        url = s;
    }

    public void refreshIfChanged() {
        if ((url != null) && (!url.equals(""))) {
            String file = extractFileName(url);
            // Example: with a url ending in videos/intro.mp4 and a non-empty cached intro.mp4,
            // nothing is downloaded; a different name or a missing or empty file starts a
            // download.
            if ((fileName == null) || (!fileName.equals(file)) || (!isCached()))
                download();
        }
    }

    public String extractFileName(String s) {
        // Only the last segment after a slash is kept, so a/b/clip.mp4 gives clip.mp4, and a
        // string without a slash is returned whole.
        String[] slist = s.split("\\/");
        return slist[slist.length-1];
    }

    public void show(Activity act, PrerollListener listener) {
        this.listener = listener;
        Intent bundle = new Intent(context, GIInhouseActivity.class);
        bundle.putExtra("gi_video_url", getCachedPath());
        // The activity receives the cached path, which is empty when isCached is false.
        bundle.putExtra("gi_ad_mode", 1);
        act.startActivityForResult(bundle, AdsSettings.GI_REQUEST_CODE_PREROLL);
        // PrerollStarted fires right after the activity is requested, before any playback result.
        listener.PrerollStarted();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, so the host can forward every activity result here.
        if (requestCode == AdsSettings.GI_REQUEST_CODE_PREROLL) {
            if (ads == null)
                return;
            if (resultCode == Activity.RESULT_OK) {
                GILogger.d("Result code is OK, getting data");

                // ShownPreroll receives the name of the file that was played, before PrerollEnded
                // fires.
                ads.ShownPreroll(fileName);
                if (listener != null)
                    listener.PrerollEnded();
            } else {
                GILogger.d("Result code is non-ok: " + resultCode + " so video failed");
                if (listener != null)
                    listener.PrerollFailed();
            }
        }
    }
}
