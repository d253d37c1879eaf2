// Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm): hands each
// GCM broadcast (a registration result or a message) to the app's GCM service, the service of the
// manifest that extends GCMBaseIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
    }

    protected String getGCMIntentServiceClassName(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
                if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name)))
                    return service.name;
            }
        } catch (Exception ignored) {
        }
        return context.getPackageName() + ".GCMIntentService";
    }
}
