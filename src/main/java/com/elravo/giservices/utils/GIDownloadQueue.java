/*
 * Downloads files one at a time on a background thread. AddItemToDownload queues a URL and
 * destination pair, and CheckDownload starts a worker thread only when none is running. The worker
 * in run() takes items from the front of pendingItems until the list is empty, then sets the state
 * back to NONE and exits. The queue and the state flag are both guarded by the pendingItems lock.
 * Each download streams into a ".tmp" file beside the target, renames it into place, then reports
 * through the item's callback.
 */
package com.elravo.giservices.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class GIDownloadQueue implements Runnable {

    private enum DownloadState {
        NONE,
        RUNNING
    }
    /**
     * FIFO of items waiting for the worker; it is also the monitor that guards state.
     */
    private List<DownloadItem> pendingItems = new LinkedList<DownloadItem>();
    /**
     * RUNNING from thread start until run() finds the queue empty; it is read and written only
     * under the pendingItems lock.
     */
    private DownloadState state = DownloadState.NONE;
    private Thread worker;


    public class DownloadItem {
        public DownloadItem(String url, String filePath, GIDownloadQueueListener callback) {
            this.url = url;
            this.filePath = filePath;
            this.callback = callback;
        }
        public String url;
        public String filePath;
        public GIDownloadQueueListener callback;
    }

    public void AddItemToDownload(String url, String filePath, GIDownloadQueueListener callback) {
        synchronized (pendingItems) {
            pendingItems.add(new DownloadItem(url, filePath, callback));
        }
        CheckDownload();
    }

    public void CheckDownload() {
        // The same lock as run() takes, so an item added while the worker finishes is not left behind.
        synchronized (pendingItems) {
            if (state == DownloadState.NONE) {
                worker = new Thread(this);
                worker.start();
                // Still under the lock, so the new thread blocks on pendingItems until RUNNING is
                // set and cannot reset the state to NONE first.
                state = DownloadState.RUNNING;
            }
        }
    }

    /**
     * Runs on the worker thread. Any exception goes to callback.ItemFailed with its message,
     * including an HTTP error status that makes getInputStream throw. Otherwise ItemDownloaded is
     * called after the rename.
     */
    public void Download(DownloadItem itemToDownload) {
        try {
            GILogger.d("!!! Downloading file: " + itemToDownload.url + "" + itemToDownload.filePath);
            URL url = new URL(itemToDownload.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // download the file
                inputStream = new BufferedInputStream(connection.getInputStream());
                // Writes to a ".tmp" sibling, so the final path only appears once the whole body
                // has been copied.
                outputStream = new FileOutputStream(new File(itemToDownload.filePath + ".tmp"));

                byte data[] = new byte[8192];
                int count;
                int total = 0;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                    total += count;
                }
                // total / 1024 is integer division, giving whole kilobytes; dividing by 1024.0 and
                // rounding gives megabytes to two decimals. For example, 3,670,016 bytes gives
                // 3584 KB, then 3.5.
                GILogger.d("Downloaded " + itemToDownload.filePath + ": " + (Math.round(total / 1024 / 1024.0 * 100.0) / 100.0) + "");
                new File(itemToDownload.filePath + ".tmp").renameTo(new File(itemToDownload.filePath));
                outputStream.close();
            } finally {
                connection.disconnect();
                // Covers the case where the copy loop threw before the explicit close above.
                if (outputStream!=null)
                    outputStream.close();
            }
            itemToDownload.callback.ItemDownloaded();
        } catch (Exception e) {
            itemToDownload.callback.ItemFailed(e.getMessage());
        }
    }

    @Override
    public void run() {
        GILogger.d("Download queue thread started");
        // Each item is dequeued under the lock but downloaded outside it, so AddItemToDownload can
        // append while a file is transferring.
        while (true) {
            DownloadItem itemToDownload = null;
            synchronized (pendingItems) {
                if (pendingItems.size() > 0) {
                    itemToDownload = pendingItems.get(0);
                    pendingItems.remove(0);
                } else {
                    // Reset inside the same lock CheckDownload takes. A concurrent add therefore
                    // either sees RUNNING and is picked up by this loop, or sees NONE and starts a
                    // fresh worker.
                    state = DownloadState.NONE;
                    break;
                }
            }
            Download(itemToDownload);
        }
        GILogger.d("Download queue thread finished");
    }
}
