/*
 * Turns an incoming push payload into a system notification on a background thread. doInBackground
 * expects the Context as its first argument and the payload, a Bundle or a String map, as its
 * second; it wraps the payload in a PushMessage, reports it to PushManager, and then either passes
 * a hidden message to PushManager.handleMessage or builds and posts a notification. Tapping the
 * notification sends a package-scoped broadcast carrying the message, and the task always yields
 * null.
 */
package com.eltenix.push.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.eltenix.android.R;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.PushManager;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.NotificationStyler;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationTask extends AsyncTask<Object, Void, Notification> {

    @Override
    protected Notification doInBackground(Object... objects) {
        Context context = (Context) objects[0];
        PushMessage message = new PushMessage(parseExtras(objects[1]));
        // Used both as the notification id and as the PendingIntent request code, so a later
        // message with the same id replaces the notification and its click intent.
        int notifyId = message.getSystemId();
        CoreLog.d("DTDPushMessages", "Message: " + message);
        PushManager pushManager = PushManager.getInstance();
        // Every message, hidden or not, is reported to PushManager before any handling.
        pushManager.onMessageReceived(message);

        if (message.isHidden()) {
            pushManager.handleMessage(context, message, null);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Loaded under the name "PS" with the false flag; this same object later goes to the
            // styler, so the icon reset below affects the notification being built.
            PushStorage pushStorage = IOUtils.loadStorage(context, PushStorage.class, "PS", false);

            // Stored icons are reset when the saved SDK version differs from this one
            String lastSavedSdkVersion = RegistrationStore.getLastSavedSdkVersion(context);
            // A missing saved version counts as a mismatch too, so icons are also cleared when
            // markSdkVersionSaved has never run.
            if (lastSavedSdkVersion != null) {
                if (!lastSavedSdkVersion.equals("1.14.8")) {
                    clearNotificationIcons(pushStorage, pushManager);
                }
            } else {
                clearNotificationIcons(pushStorage, pushManager);
            }
            // This check comes after the icon reset, so even when it returns null the in-memory
            // icons have already been zeroed.
            if (notificationManager == null) {
                Log.e("ElteNix", "notificationManager is null");
                return null;
            }

            final Intent launchNotifiredActivity = createClickIntent(context);
            if (launchNotifiredActivity != null) {
                // The whole PushMessage travels in the click broadcast under this extra key, for
                // the receiver of the click action to read back.
                launchNotifiredActivity.putExtra("com.eltenix.android.MESSAGE_BUNDLE", message);

                String id = message.getChannel();
                // On API 26+ the "_eltenix" channel is created once and serves as the fallback
                // channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("_eltenix") == null) {
                    NotificationChannel eltenixChannel = new NotificationChannel("_eltenix", context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(eltenixChannel);
                }
                NotificationCompat.Builder notificationBuilder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // On API 26+ the message's own channel is used only if it already exists on
                    // the device; a null or unknown channel id falls back to "_eltenix".
                    if (id == null || notificationManager.getNotificationChannel(id) == null) {
                        notificationBuilder = new NotificationCompat.Builder(context, "_eltenix");
                    } else {
                        notificationBuilder = new NotificationCompat.Builder(context, id);
                    }
                } else {
                    // Below API 26 channels do not exist, so the fixed id only satisfies the
                    // builder's constructor.
                    notificationBuilder = new NotificationCompat.Builder(context, "_eltenix");
                }

                new NotificationStyler(context).applyStyle(notificationBuilder, message, pushStorage);

                notificationBuilder.setContentIntent(createClickPendingIntent(context, launchNotifiredActivity, notifyId));
                Notification notification = notificationBuilder.build();
                // FLAG_AUTO_CANCEL makes the notification disappear once the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notifyId, notification);
            }
        }

        return null;
    }

    private PendingIntent createClickPendingIntent(Context context, Intent launchNotifiredActivity, int notifyId) {
        // FLAG_UPDATE_CURRENT lets a PendingIntent with the same request code take this message's
        // extras instead of keeping an older message.
        return PendingIntent.getBroadcast(context,
                notifyId,
                launchNotifiredActivity,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent createClickIntent(Context context) {
        // Setting the package together with the custom action limits delivery to receivers inside
        // this app that handle "com.eltenix.android.push.CLICKED".
        Intent launchNotifiredActivity = new Intent();
        launchNotifiredActivity.setPackage(context.getPackageName());
        launchNotifiredActivity.setAction("com.eltenix.android.push.CLICKED");
        return launchNotifiredActivity;
    }

    /**
     * Bundle values are turned into text with String.valueOf, so an int 5 becomes "5" and a null
     * value becomes "null"; any other payload is cast to a String map and copied, and a payload
     * that is not a Map throws ClassCastException.
     */
    private HashMap<String, String> parseExtras(Object extras) {
        HashMap<String, String> map = new HashMap<>();
        if (extras instanceof Bundle) {
            Bundle bundle = (Bundle) extras;
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                map.put(key, String.valueOf(value));
            }
        } else {
            map = new HashMap<>((Map<String, String>) extras);
        }
        return map;
    }

    /**
     * Zeroes both icons in the push storage and, when PushManager has notification settings, in
     * those settings too.
     */
    private void clearNotificationIcons(PushStorage pushStorage, PushManager pushManager) {
        pushStorage.setSmallIcon(0);
        pushStorage.setLargeIcon(0);
        if (pushManager.getNotificationSettings() != null) {
            pushManager.getNotificationSettings().setSmallIcon(0);
            pushManager.getNotificationSettings().setLargeIcon(0);
        }
    }
}
