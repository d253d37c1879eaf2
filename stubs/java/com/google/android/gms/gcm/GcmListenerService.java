// Stand-in for Google Cloud Messaging's GcmListenerService, which can't be had here: a service whose
// onMessageReceived gets each push message's sender and data. Nothing delivers messages to it here.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
