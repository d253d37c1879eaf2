/*
 * Lets a click end the ad only during the preroll phase; clicks in any other phase are ignored.
 */
package com.elravo.giads.mediators.gi;

import android.view.View;

import com.elravo.giads.common.Phase;

class PrerollClickListener implements View.OnClickListener {
    final GIInhouseActivity activity;

    PrerollClickListener( GIInhouseActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.phase== Phase.PREROLL)
        {
            activity.finishVideo();
        }
    }
}
