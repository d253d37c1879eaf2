/*
 * Two instances chain the steps: the video one, with isFinal false, starts downloadFinal with the
 * same callback, and the end card one unpacks and completes the request. A failure is reported
 * with the reason of the step that failed.
 */
package com.elravo.giads.mediators.gi;

import com.elravo.giads.RequestCallback;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.utils.GIDownloadQueueListener;

/**
 * One download step of InhouseFetcher: the video, then the end card.
 */
class InhouseDownloadListener implements GIDownloadQueueListener {
    final InhouseFetcher fetcher;
    final RequestCallback callback;
    final boolean isFinal;

    InhouseDownloadListener(InhouseFetcher fetcher, RequestCallback callback, boolean isFinal) {
        this.fetcher = fetcher;
        this.callback = callback;
        this.isFinal = isFinal;
    }

    @Override
    public void ItemDownloaded() {
        if (!isFinal) {
            fetcher.downloadFinal(callback);
            return;
        }
        // An error while unpacking counts as a failed end card download.
        try {
            fetcher.unpackFinal();
            callback.onRequestCompleted();
        } catch (Exception e) {
            callback.OnRequestFailed(AdsSettings.FAIL_REASON_DOWNLOAD_FINAL);
        }
    }

    @Override
    public void ItemFailed(String error) {
        callback.OnRequestFailed(isFinal ? AdsSettings.FAIL_REASON_DOWNLOAD_FINAL : AdsSettings.FAIL_REASON_DOWNLOAD_VIDEO);
    }
}
