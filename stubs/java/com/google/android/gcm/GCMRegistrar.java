// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), whose push service
// can't be had here. Registering completes at once: the registration id is a random UUID kept in
// the library's own preferences, and the app's GCM service hears of it through the REGISTRATION
// broadcast, as it would from the push service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {}

    /** The stand-in's device always has the push service. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException unless the app defines its C2D_MESSAGE permission and has receivers for both GCM actions. */
    public static void checkManifest(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        String permission = pkg + ".permission.C2D_MESSAGE";
        try {
            pm.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        for (String action : new String[] {ACTION_REGISTRATION, ACTION_RECEIVE}) {
            if (pm.queryBroadcastReceivers(new Intent(action).setPackage(pkg).addCategory(pkg), 0).isEmpty())
                throw new IllegalStateException("No receiver for action " + action);
        }
    }

    public static void register(Context context, String... senderIds) {
        String id = UUID.randomUUID().toString();
        prefs(context).edit().putString("regId", id).putBoolean("onServer", false).commit();
        context.sendBroadcast(registration(context).putExtra("registration_id", id));
    }

    public static void unregister(Context context) {
        String id = getRegistrationId(context);
        prefs(context).edit().remove("regId").putBoolean("onServer", false).commit();
        context.sendBroadcast(registration(context).putExtra("unregistered", id));
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    private static Intent registration(Context context) {
        return new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName()).addCategory(context.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
