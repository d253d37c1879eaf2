/*
 * Starts GIInhouseActivity with an ad mode, an empty video URL and about:blank as the final URL. A
 * mode 2 ad keeps the landscape-only orientation and, when closed, finishes with a result that
 * grants the reward. In a mode 0 ad the close button does nothing, and a confirmed back press
 * finishes with RESULT_CANCELED.
 */
package com.elravo.giads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.elravo.giads.mediators.gi.GIInhouseActivity;
import com.elravo.giservices.utils.AdsOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GIInhouseActivityTest {
    private static GIInhouseActivity start(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GIInhouseActivity.class)
                .putExtra("gi_ad_mode", mode).putExtra("gi_video_url", "").putExtra("gi_final_url", "about:blank");
        ActivityController<GIInhouseActivity> controller = Robolectric.buildActivity(GIInhouseActivity.class, intent);
        // setup() runs create, start and resume, so the views are ready to be clicked.
        return controller.setup().get();
    }

    @Test public void webAdGivesTheRewardOnceClosed() {
        GIAds.SetAllowedOrientations(AdsOrientation.Landscape);
        // The orientations are read while the activity is created; resetting to All right after
        // restores the shared static without changing this activity.
        GIInhouseActivity activity = start(2);
        GIAds.SetAllowedOrientations(AdsOrientation.All);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The close button waits for the countdown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ButtonCloseFrame).getVisibility());
        // Even with the close frame hidden, clicking the button itself ends the web ad.
        activity.findViewById(R.id.ButtonClose).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // give_reward is 1 and give_clicked is 0; the -1 default proves give_clicked was set
        // rather than missing.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("give_reward", 0));
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("give_clicked", -1));
    }

    @Test public void closingDuringTheVideoAsksAndCancels() {
        GIInhouseActivity activity = start(0);
        // During the video the close button does not finish the activity, so no reward is given
        // early.
        activity.findViewById(R.id.ButtonClose).performClick();
        assertTrue("no reward before the video ends", !activity.isFinishing());
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms leaving; idling lets the dialog's handling run before the
        // result is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
