// Stand-in for Google Analytics' install-campaign receiver: the referrer of the install broadcast
// is logged instead of being attached to the next hits.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(GoogleAnalytics.TAG, "campaign " + intent.getStringExtra("referrer"));
    }
}
