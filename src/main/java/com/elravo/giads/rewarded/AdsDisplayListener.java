package com.elravo.giads.rewarded;

/**
 * Events of a shown rewarded video.
 */
public interface AdsDisplayListener {
    void OnVideoStarted();
    void OnVideoFinished();
    void OnVideoCancelled();
    void OnVideoFailed(String reason);
}
