/*
 * Handles incoming cloud messages, but only those whose bundle has a "_k" key. For each such
 * message it parses "_k" as an integer, records it as a received-push metric, then runs a
 * notification task with the full bundle.
 */
package com.eltenix.push.logic;

import android.os.Bundle;

import com.eltenix.push.data.metrics.PushReceivedMetric;
import com.eltenix.push.messaging.PushNotificationTask;
import com.eltenix.push.utils.PushMetrics;
import com.google.android.gms.gcm.GcmListenerService;

public class DTDGcmListenerService extends GcmListenerService {
    private void runTask(Bundle data) {
        new PushNotificationTask().execute(this,data);
    }
    @Override
    public void onMessageReceived(String s, Bundle bundle) {
        if(bundle.containsKey("_k"))
        {
            PushMetrics.recordReceived(this,new PushReceivedMetric(Integer.parseInt(bundle.getString("_k"))));
            runTask(bundle);
        }
    }
}
