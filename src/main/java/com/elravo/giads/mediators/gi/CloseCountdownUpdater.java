/*
 * Runs on the UI thread to show the seconds left before the ad may be closed. Once none are left,
 * it shows the close button as X and stops the countdown timer.
 */
package com.elravo.giads.mediators.gi;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elravo.giads.R;

class CloseCountdownUpdater implements Runnable {
    final CloseCountdownTask task;

    CloseCountdownUpdater( CloseCountdownTask task ) {
        this.task = task;
    }

    @Override
    public void run()
    {
        Long timestamp = System.currentTimeMillis() / 1000;
        // Seconds left are closeDelay minus the seconds elapsed since startTime: a delay of 5 with
        // 3 s elapsed shows 2, and the value can fall below zero.
        int left = (int)(task.activity.closeDelay - (timestamp - task.startTime));
        try
        {
            Button btn = (Button)task.activity.findViewById(R.id.ButtonClose);
            btn.setText( " " + String.valueOf(left) + " ");
        }catch(Exception ex)
        {
            //Do nothing here
        };
        // At zero or below, the button and its frame are made visible, the countdown flag is
        // cleared, and the timer is cancelled and set to null so no more ticks post updates.
        if(left <= 0)
        {
            Button btn = (Button)task.activity.findViewById(R.id.ButtonClose);
            FrameLayout frm = (FrameLayout)task.activity.findViewById(R.id.ButtonCloseFrame);
            btn.setText(" X ");
            btn.setVisibility(View.VISIBLE);
            frm.setVisibility(View.VISIBLE);
            task.activity.countdownRunning = false;
            if(task.activity.timer!=null)
            {
                task.activity.timer.cancel();
                task.activity.timer = null;
            }
        }
    }
}
