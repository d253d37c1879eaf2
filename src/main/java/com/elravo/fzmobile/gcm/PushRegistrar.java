/*
 * Chooses between ADM and GCM push and routes every registration call to the chosen one.
 * checkManifest sets the static pushState to ADM when the manifest passes every ADM check,
 * otherwise to GCM when GCMRegistrar accepts the manifest. Otherwise it sets none and logs the
 * collected ADM problems. Until checkManifest has run the state is none, and in that state the
 * other methods do nothing or return false or an empty string. Under ADM, failures to create or
 * use the ADM client, including Errors, are caught and turned into a default result; checkDevice
 * instead rethrows them as UnsupportedOperationException.
 */
package com.elravo.fzmobile.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.elravo.fzmobile.util.PrefsStore;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushRegistrar {
    private static final String TAG = "PushRegistrar";

    private static final int STATE_NONE = 0;
    private static final int STATE_ADM = 1;
    private static final int STATE_GCM = 2;
    /**
     * Written only by checkManifest and read by every other public method; starts as STATE_NONE.
     */
    private static int pushState = STATE_NONE;

    private PushRegistrar() {
        throw new UnsupportedOperationException();
    }

    public static void checkDevice(Context context) {
        // No check is made when neither service was chosen.
        if (pushState == STATE_GCM) {
            GCMRegistrar.checkDevice(context);
        } else if (pushState == STATE_ADM) {
            try {
                // Constructing the client is the whole check; the object is discarded.
                new ADM(context);
            } catch (Error e) {
                // When ADM infrastructure is not deployed on the device
                throw new UnsupportedOperationException("Device does not have package com.amazon.device.messaging.ADM: " + e);
            } catch (Exception e) {
                throw new UnsupportedOperationException("Device does not have package com.amazon.device.messaging.ADM" + e);
            }
        }
    }


    public static void checkManifest(Context context) {
        // Problems are collected as strings rather than thrown, so every ADM check runs and a
        // failure can still fall through to GCM.
        ArrayList errorList = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // ADM requires an app-specific permission, e.g.
        // com.example.app.permission.RECEIVE_ADM_MESSAGE for package com.example.app.
        String permissionName = packageName + ".permission.RECEIVE_ADM_MESSAGE";
        try {
            packageManager.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
        } catch (NameNotFoundException e) {
            errorList.add("IllegalStateException(Application does not define permission " + permissionName);
        }

        PackageInfo receiversInfo;
        try {
            receiversInfo = packageManager.getPackageInfo(
                    packageName, PackageManager.GET_RECEIVERS);
        } catch (NameNotFoundException e) {
            // A failed lookup also triggers the no-receiver error just below, so one fault adds
            // two entries.
            receiversInfo = null;
            errorList.add("IllegalStateException(Could not get receivers for package "
                    + packageName + ")");
        }
        if (receiversInfo == null || receiversInfo.receivers == null ||
                receiversInfo.receivers.length == 0) {
            errorList.add("IllegalStateException(No receiver for package " + packageName + ")");
        } else {
            if (Log.isLoggable(TAG, Log.VERBOSE)) {
                Log.v(TAG, "number of receivers for " + packageName + ": " +
                        receiversInfo.receivers.length);
            }
            // Holds the names of receivers guarded by the ADM SEND permission; checkReceiver
            // requires every receiver it finds to be in this set.
            Set receiverPermissions = new HashSet();
            for (ActivityInfo receiver : receiversInfo.receivers) {
                String permission = receiver.permission;
                if ("com.amazon.device.messaging.permission.SEND".equals(permission)) {
                    receiverPermissions.add(receiver.name);
                }
            }
            if (receiverPermissions.isEmpty()) {
                errorList.add("IllegalStateException(No receiver allowed to receive " +
                        "com.amazon.device.messaging.permission.SEND)");
            }
            checkReceiver(context, receiverPermissions, "com.amazon.device.messaging.intent.REGISTRATION", errorList);
            checkReceiver(context, receiverPermissions, "com.amazon.device.messaging.intent.RECEIVE", errorList);
        }

        // ADM wins whenever all its checks pass, and GCM is then not examined.
        if (errorList.isEmpty()) {
            pushState = STATE_ADM;
            return;
        }

        // Any exception from GCMRegistrar.checkManifest is logged and leads to STATE_NONE.
        try {
            GCMRegistrar.checkManifest(context);
            pushState = STATE_GCM;
            return;
        } catch (Exception e) {
            Logger.getLogger(PushRegistrar.class.getSimpleName()).log(Level.WARNING, "IC Wrong manifest configuration for GCM: ", e);
        }

        // The ADM problems are logged only once GCM has also failed.
        Logger.getLogger(PushRegistrar.class.getSimpleName()).log(Level.WARNING, "IC Wrong configuration for ADM:");
        Iterator i = errorList.iterator();
        while (i.hasNext()) {
            Logger.getLogger(PushRegistrar.class.getSimpleName()).log(Level.WARNING, (String) i.next());
        }

        pushState = STATE_NONE;
    }

    private static void checkReceiver(Context context, Set receiverPermissions, String action, ArrayList errorList) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = new Intent(action);
        // Limiting the query to this package ignores other apps' receivers for the same action.
        intent.setPackage(packageName);
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        // An action that no receiver handles is an error, and each receiver that handles it but
        // lacks the SEND permission adds its own error.
        if (receivers.isEmpty()) {
            errorList.add("IllegalStateException(No receivers for action " + action);
        }
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "Found " + receivers.size() + " receivers for action " + action);
        }

        for (ResolveInfo receiver : receivers) {
            String receiverClass = receiver.activityInfo.name;
            if (!receiverPermissions.contains(receiverClass)) {
                errorList.add("IllegalStateException(Receiver " + receiverClass +
                        " is not set with permission com.amazon.device.messaging.permission.SEND");
            }
        }
    }

    public static boolean isRegistered(Context context) {
        if (pushState == STATE_ADM) {
            try {
                ADM adm = new ADM(context);

                // A registration counts only when ADM reports a non-null, non-empty id.
                if(adm.getRegistrationId() != null && !adm.getRegistrationId().equals("")) {
                    return true;
                }
            } catch (Exception e) {
                // Exceptions and Errors alike are reported as not registered.
                return false;
            } catch (Error e) {
                return false;
            }

            return false;
        } else if (pushState == STATE_GCM) {
            return GCMRegistrar.isRegistered(context);
        }

        return false;
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        if (pushState == STATE_ADM) {
            // Under ADM the flag is kept in PrefsStore as the string true or false; under
            // STATE_NONE the call is ignored.
            PrefsStore.putString(context, "AmazonRegistrationState", Boolean.toString(flag));
        } else if (pushState == STATE_GCM) {
            GCMRegistrar.setRegisteredOnServer(context, flag);
        }
    }

    public static boolean isRegisteredOnServer(Context context) {
        if (pushState == STATE_ADM) {
            // A missing key defaults to false, and parseBoolean gives true only for true in any
            // letter case.
            String string = PrefsStore.getString(context, "AmazonRegistrationState", "false");
            return Boolean.parseBoolean(string);
        } else if (pushState == STATE_GCM) {
            return GCMRegistrar.isRegisteredOnServer(context);
        }

        return false;
    }

    /**
     * senderIds are used only by GCM; ADM registration takes none, and its failures are silently
     * dropped.
     */
    public static void register(Context context, String... senderIds) {
        if (pushState == STATE_ADM) {
            try {
                new ADM(context).startRegister();
            } catch (Exception e ) { }
              catch (Error e) { }
        } else if (pushState == STATE_GCM) {
            GCMRegistrar.register(context, senderIds);
        }
    }

    public static void unregister(Context context) {
        if (pushState == STATE_ADM) {
            try {
                new ADM(context).startUnregister();
            } catch (Exception e) { }
              catch (Error e) { }
        } else if (pushState == STATE_GCM) {
            GCMRegistrar.unregister(context);
        }
    }

    /**
     * Returns an empty string under STATE_NONE or when the ADM client throws. Under ADM the id is
     * returned as reported, without the null-or-empty check that isRegistered applies.
     */
    public static String getRegistrationId(Context context) {
        if (pushState == STATE_ADM) {
            try {
                ADM adm = new ADM(context);
                return adm.getRegistrationId();
            } catch (Error e) { }
             catch (Exception e) { }
        } else if (pushState == STATE_GCM) {
            return GCMRegistrar.getRegistrationId(context);
        }

        return "";
    }
}
