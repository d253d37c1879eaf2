// Stand-in for Google Cloud Messaging's GcmListenerService, which can't be had here: a service whose
// onMessageReceived gets each push message's sender and data. A RECEIVE start intent (as GcmReceiver
// starts it) is handed to onMessageReceived on a worker thread, "from" taken out of the data, after
// which the service stops itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent != null && "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                    Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
                    String from = data.getString("from");
                    data.remove("from");
                    onMessageReceived(from, data);
                }
                stopSelfResult(startId);
            }
        }, "GcmListenerService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
