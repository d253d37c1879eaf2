/*
 * Handles install-referrer broadcasts. It logs the intent, passes it to a new
 * CampaignTrackingReceiver, then stores its "referrer" extra through Tools.SetInstallReferrer. Any
 * exception, including the one a null intent causes, is only logged.
 */
package com.elravo.road404.game;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elravo.road404.tools.Tools;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class GoogleInstallReferrerBroadcastReceiver extends CampaignTrackingReceiver {
    private static final String TAG = "GoogleInstallReferrer";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Log.i(TAG, "onReceive intent=" + (intent != null ? intent.toString() : "NULL"));
            new CampaignTrackingReceiver().onReceive(context, intent);
            Tools.SetInstallReferrer(context, intent.getStringExtra("referrer"));
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
        }
    }
}
