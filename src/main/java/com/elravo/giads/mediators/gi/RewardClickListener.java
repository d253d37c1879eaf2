/*
 * Reward button handler. Once the video has finished and no close is underway, it returns
 * RESULT_OK with give_reward 1 and give_clicked 1 or 0, then closes the ad.
 */
package com.elravo.giads.mediators.gi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class RewardClickListener implements View.OnClickListener {
    final GIInhouseActivity activity;

    RewardClickListener(GIInhouseActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if (activity.videoFinished && !activity.closing) {
            Intent result = new Intent();
            result.putExtra("give_reward", 1);
            result.putExtra("give_clicked", activity.clicked ? 1 : 0);
            activity.setResult(Activity.RESULT_OK, result);
            activity.closeAd();
        }
    }
}
