/*
 * Timer task that posts a remaining-time update to the UI thread while the player is playing;
 * ticks before playback starts or after it stops do nothing.
 */
package com.elravo.giads.mediators.gi;

import java.util.TimerTask;

class VideoTimeTask extends TimerTask
{
    final VideoPreparedListener listener;

    VideoTimeTask( VideoPreparedListener listener )
    {
        this.listener = listener;
    }

    @Override
    public void run() {
        try
        {
            if(listener.player!=null && listener.player.isPlaying())
                listener.callback.activity.runOnUiThread(new VideoTimeUpdater(this));
        }catch(Exception ex)
        {
            //Silent fail here
        }
    }
}
