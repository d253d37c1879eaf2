package com.elravo.giservices.utils;

/**
 * Result of one GIDownloadQueue item, called on the queue's worker thread.
 */
public interface GIDownloadQueueListener {
    void ItemDownloaded();

    void ItemFailed(String error);
}
