/*
 * Finishes a preroll download started by Preroll.download. On success it removes the previous
 * video file if its name differs, then records and saves the new name, so both the Preroll and its
 * cache text file point at the new video. On failure it only logs, and the earlier video stays in
 * use.
 */
package com.elravo.giads;

import com.elravo.giservices.utils.GIDownloadQueueListener;
import com.elravo.giservices.utils.GILogger;

import java.io.File;

class PrerollDownloadListener implements GIDownloadQueueListener {
    final Preroll preroll;

    PrerollDownloadListener(Preroll parent) {
        this.preroll = parent;
    }

    @Override
    public void ItemDownloaded() {
        GILogger.d("Preroll downloaded");
        // The name is derived from the Preroll's url as it stands when the download completes.
        String newName = preroll.extractFileName(preroll.url);
        // A download of the same name has just replaced the old file, which must stay.
        if (preroll.fileName != null && !preroll.fileName.equals(newName)) {
            File f = new File(preroll.context.getCacheDir().getAbsolutePath(), preroll.fileName);
            if (f.delete())
                GILogger.d("Deleted old preroll: " + f.getAbsolutePath());
            else
                GILogger.d("Failed to remove old preroll: " + f.getAbsolutePath());
        }

        preroll.fileName = newName;
        preroll.writeCacheFile();
    }

    @Override
    public void ItemFailed(String error) {
        GILogger.d("Preroll failed to download: " + error);
    }
}
