package com.eltenix.push;

import android.content.Context;
import android.content.Intent;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.messaging.RegistrationStore;

/**
 * Holds the notification settings once started and handles received and clicked messages.
 */
public class PushManager {

    private static PushManager instance;

    private PushStorage notificationSettings;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Loads the notification settings and saves them again as this SDK version's, so later messages
     * keep their icons.
     */
    public void init(Context context) {
        notificationSettings = IOUtils.loadStorage(context, PushStorage.class, "PS", false);
        try {
            IOUtils.saveStorage(context, notificationSettings, "PS", false);
            RegistrationStore.markSdkVersionSaved(context);
        } catch (Exception e) {
            CoreLog.d("DTDPushMessages", e.getMessage());
        }
    }

    /**
     * Null until the push manager is started.
     */
    public PushStorage getNotificationSettings() {
        return notificationSettings;
    }

    public void onMessageReceived(PushMessage message) {
        CoreLog.d("DTDPushMessages", "Received: " + message);
    }

    /**
     * A shown message, when clicked, opens the app. A hidden one only reaches the log.
     */
    public void handleMessage(Context context, PushMessage message, String buttonId) {
        CoreLog.d("DTDPushMessages", "Handled: " + message + (buttonId != null ? ", button " + buttonId : ""));
        if (!message.isHidden()) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
    }
}
