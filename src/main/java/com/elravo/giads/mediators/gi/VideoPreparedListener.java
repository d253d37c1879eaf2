/*
 * Once the player is prepared, sizes the video surface to fit the screen while keeping the video's
 * aspect ratio, centres it with a margin on the enclosing frame, and starts playback. It also
 * schedules a repeating timer that refreshes the remaining-time label. Any exception during these
 * steps sends the activity down its video-failure path.
 */
package com.elravo.giads.mediators.gi;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.giads.R;
import com.elravo.giads.common.DebugHooks;
import com.elravo.giservices.utils.GILogger;

import java.util.Timer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoSurfaceCallback callback;
    final MediaPlayer player;

    VideoPreparedListener( VideoSurfaceCallback callback, MediaPlayer player )
    {
        this.callback = callback;
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try
        {
            GILogger.d("onPrepared");
            Display disp = this.callback.activity.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            disp.getSize(outSize);

            int vWidth = outSize.x;
            int vHeight = outSize.y;

            GILogger.d("Size of screen: "+vWidth+"x"+vHeight);

            // The reported display size may still be portrait; in landscape mode, width and height
            // are swapped so that width is the longer side.
            if(this.callback.activity.landscape && vWidth < vHeight)
            {
                int tmp = vWidth;
                vWidth = vHeight;
                vHeight  = tmp;
                GILogger.d("Corrected to: "+vWidth+"x"+vHeight);
            }

            // Adjust the size of the video
            // so it fits on the screen
            int videoWidth = mp.getVideoWidth();
            int videoHeight = mp.getVideoHeight();
            // A video proportionally wider than the screen is fitted to the screen width;
            // otherwise it is fitted to the screen height.
            float videoProportion = (float) videoWidth / (float) videoHeight;
            float screenProportion = (float) vWidth / (float) vHeight;

            FrameLayout ll = (FrameLayout)this.callback.activity.findViewById(R.id.FrameLayout01);

            ViewGroup.LayoutParams lp = this.callback.surfaceView.getLayoutParams();
            // Fit to width with bars above and below: a 1920x1080 screen and a 2.0 video give
            // 1920x960 with a top margin of (1080-960)/2 = 60.
            if (videoProportion > screenProportion) {
                lp.width = vWidth;
                lp.height = (int) ((float) vWidth / videoProportion);
                FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams)ll.getLayoutParams();
                llp.setMargins(0, (vHeight - lp.height)/2, 0, 0);
                GILogger.d("Size X "+lp.width+"x"+lp.height+" moved by "+((vHeight - lp.height)/2));
                ll.setLayoutParams(llp);
            }else {
                // Fit to height with bars at the sides: a 1920x1080 screen and a 4:3 video give
                // 1440x1080 with a left margin of (1920-1440)/2 = 240.
                lp.width = (int) (videoProportion * (float) vHeight);
                lp.height = vHeight;
                FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams)ll.getLayoutParams();
                llp.setMargins((vWidth - lp.width)/2, 0, 0, 0);
                ll.setLayoutParams(llp);
                GILogger.d("Size Y "+lp.width+"x"+lp.height+" moved by "+((vWidth - lp.width)/2));
            }
            this.callback.surfaceView.setLayoutParams(lp);

            mp.start();
            // If this hook throws, the catch below treats it as a playback failure.
            DebugHooks.trigger(DebugHooks.DebugScenario.FAIL_VIDEO_PLAY);

            // update the remaining time on the close button while playing
            this.callback.activity.timer = new Timer();
            // The first tick runs at once and then every 500 ms; the timer is stored on the
            // activity so that completion can cancel it.
            this.callback.activity.timer.schedule( new VideoTimeTask(this) , 0, 500);
        }catch( Exception ex)
        {
            GILogger.d("onException: "+ex.getMessage());
            this.callback.activity.onVideoFailed();
        }
    }
}
