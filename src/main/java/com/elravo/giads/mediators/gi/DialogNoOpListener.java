/*
 * Dialog button handler that does nothing on click; the activity it stores is never used by it.
 */
package com.elravo.giads.mediators.gi;

import android.content.DialogInterface;

class DialogNoOpListener implements DialogInterface.OnClickListener {
    final GIInhouseActivity activity;

    DialogNoOpListener(GIInhouseActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
