/*
 * Dialog button handler that ends the ad by calling closeAd on its activity, whichever button was
 * pressed.
 */
package com.elravo.giads.mediators.gi;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
    final GIInhouseActivity activity;

    DialogCloseListener(GIInhouseActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.closeAd();
    }
}
