package com.eltenix.push.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltenix.push.PushManager;
import com.eltenix.push.data.PushMessage;

/**
 * Receives the click on a push notification, sent by PushNotificationTask's content intent.
 */
public class PushClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage message = (PushMessage) intent.getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE");
        PushManager.getInstance().handleMessage(context, message, null);
    }
}
