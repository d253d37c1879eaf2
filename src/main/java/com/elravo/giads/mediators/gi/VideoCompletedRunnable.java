/*
 * Posted to the UI thread after playback completes, this asks the owning activity to finish the
 * video.
 */
package com.elravo.giads.mediators.gi;

class VideoCompletedRunnable implements Runnable
{
    final VideoCompletionListener listener;

    VideoCompletedRunnable( VideoCompletionListener listener )
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        this.listener.callback.activity.finishVideo();

    }
}
