/*
 * Timer task that on each tick posts a close-button countdown refresh to the activity's UI thread,
 * carrying a start time in seconds that the updater subtracts from the current time.
 */
package com.elravo.giads.mediators.gi;

import java.util.TimerTask;

class CloseCountdownTask extends TimerTask
{
    final GIInhouseActivity activity;
    final Long startTime;

    CloseCountdownTask( GIInhouseActivity activity, Long startTime )
    {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        try
        {
            activity.runOnUiThread(new CloseCountdownUpdater(this));
        }catch(Exception ex)
        {
            //Silent fail here if we somehow failed
        }
    }
}
