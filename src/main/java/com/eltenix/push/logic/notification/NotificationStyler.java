package com.eltenix.push.logic.notification;

import android.content.Context;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushStorage;

/**
 * Fills a notification from a push message and the stored icons.
 */
public class NotificationStyler {

    private final Context context;

    public NotificationStyler(Context context) {
        this.context = context;
    }

    /**
     * Without a stored small icon the app's icon is used, and the system's default one when the app
     * has none. Without a title the app's name is shown.
     */
    public void applyStyle(NotificationCompat.Builder builder, PushMessage message, PushStorage pushStorage) {
        int smallIcon = pushStorage.getSmallIcon() != 0 ? pushStorage.getSmallIcon() : context.getApplicationInfo().icon;
        builder.setSmallIcon(smallIcon != 0 ? smallIcon : android.R.drawable.sym_def_app_icon);
        if (pushStorage.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), pushStorage.getLargeIcon()));
        }
        String title = message.getTitle();
        builder.setContentTitle(title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()));
        builder.setContentText(message.getText());
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message.getText()));
    }
}
