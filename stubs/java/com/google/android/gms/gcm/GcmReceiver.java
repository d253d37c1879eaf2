// Stand-in for Play services' GcmReceiver (com.google.android.gms.gcm), which can't be had here: hands
// each GCM RECEIVE broadcast to the app's listener service, the service of the manifest declared for
// the com.google.android.c2dm.intent.RECEIVE action.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(intent.getAction()).setPackage(context.getPackageName()).putExtras(intent);
        ResolveInfo service = context.getPackageManager().resolveService(message, 0);
        if (service != null)
            context.startService(message.setClassName(context, service.serviceInfo.name));
    }
}
