/*
 * Creates the media player only once the surface exists, because the player needs the surface
 * holder as its display. The player is stored on the activity, wired to the prepared, completion
 * and error listeners, and prepared asynchronously, so VideoPreparedListener carries the flow on
 * from there.
 */
package com.elravo.giads.mediators.gi;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elravo.giservices.utils.GILogger;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final GIInhouseActivity activity;
    final SurfaceView surfaceView;

    VideoSurfaceCallback( GIInhouseActivity activity, SurfaceView surfaceView ) {
        this.activity = activity;
        this.surfaceView = surfaceView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            final MediaPlayer player = new MediaPlayer();
            activity.player = player;
            player.setDisplay(holder);
            player.setDataSource(activity.videoUrl);
            player.setOnPreparedListener(new VideoPreparedListener(this,player));
            player.setOnCompletionListener(new VideoCompletionListener(this));
            player.setOnErrorListener(new VideoErrorListener(this));
            player.prepareAsync();
        } catch (Exception ex) {
            GILogger.d("onException: "+ex.getMessage());
            // A data source or setup error skips preparation and reports the video as failed
            // straight away.
            activity.onVideoFailed();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
