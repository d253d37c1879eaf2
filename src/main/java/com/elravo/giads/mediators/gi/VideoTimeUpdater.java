/*
 * Shows the whole seconds left in playback on the close button while the player is playing.
 */
package com.elravo.giads.mediators.gi;

import android.widget.Button;

import com.elravo.giads.R;

class VideoTimeUpdater implements Runnable {
    final VideoTimeTask task;

    VideoTimeUpdater( VideoTimeTask task ) {
        this.task = task;
    }

    @Override
    public void run()
    {
        try
        {
            // Playing is checked again, because the player may stop between the post and this run.
            if(task.listener.player!=null && task.listener.player.isPlaying()) {
                int max = task.listener.player.getDuration();
                int current = task.listener.player.getCurrentPosition();

                float timeToEnd = max - current;
                // Remaining milliseconds are truncated to whole seconds, so 2999 ms left shows 2.
                int secondsLeft = (int) (timeToEnd / 1000);
                Button btn = (Button) task.listener.callback.activity.findViewById(R.id.ButtonClose);
                btn.setText( " " + String.valueOf(secondsLeft) + " ");
            }
        }catch(Exception ex)
        {
            //Do nothing here
        };
    }
}
