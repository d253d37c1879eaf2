/*
 * When playback completes, cancels and clears the activity's update timer so no more ticks fire,
 * then posts finishVideo to the UI thread.
 */
package com.elravo.giads.mediators.gi;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoSurfaceCallback callback;

    VideoCompletionListener( VideoSurfaceCallback callback )
    {
        this.callback = callback;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(callback.activity.timer!=null )
        {
            callback.activity.timer.cancel();
            callback.activity.timer = null;
        }
        callback.activity.runOnUiThread(new VideoCompletedRunnable(this));
    }
}
