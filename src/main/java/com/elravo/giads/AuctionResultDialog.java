/*
 * Runnable that shows a cancelable dialog with the auction result text. GIAds.context must be an
 * Activity, and run should execute on the UI thread.
 */
package com.elravo.giads;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Holds the owning GIAds only to reach its context when run executes.
 */
class AuctionResultDialog implements Runnable {
    final GIAds ads;
    final String message;

    AuctionResultDialog(GIAds parent, String result) {
        this.ads = parent;
        this.message = result;
    }

    @Override
    public void run() {
        new AlertDialog.Builder((Activity) ads.context)
                .setTitle("Auction finished")
                .setMessage(message)
                .setCancelable(true)
                .show();
    }
}
