/*
 * Logs MediaPlayer errors with their what and extra codes and reports the failure to the activity.
 */
package com.elravo.giads.mediators.gi;

import android.media.MediaPlayer;

import com.elravo.giservices.utils.GILogger;

class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final VideoSurfaceCallback callback;

    VideoErrorListener( VideoSurfaceCallback callback )
    {
        this.callback = callback;

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        GILogger.d("onError: "+what+" / "+extra);
        this.callback.activity.onVideoFailed();
        // Returning false tells MediaPlayer the error was not handled, so it also calls the
        // completion listener, which finishes the video.
        return false;
    }
}
