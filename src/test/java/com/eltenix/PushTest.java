/*
 * Checks that GCM push broadcasts become notifications. receive() sends the RECEIVE broadcast with
 * the sender permission granted, then builds the listener service the receiver started and waits
 * until that service stops itself. Tests read the shadow NotificationManager by the id given in _k
 * and check the tap intent, hidden and unmarked messages, the stored icon and the pushReceived
 * metric. Before each test the singletons are reset through ElteNixTest, and AsyncTask work runs
 * on the calling thread.
 */
package com.eltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.eltenix.core.ElteNix;
import com.eltenix.core.logic.UsersStorages;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.DTDGcmListenerService;
import com.eltenix.push.logic.PushStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before public void setUp() throws Exception {
        // Shares ElteNixTest's reset, so SDKClient and PushManager start empty.
        ElteNixTest.resetSingletons();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the notification task runs at once
    }

    /** A GCM RECEIVE broadcast, and the host running the listener service it starts until that stops itself. */
    private void receive(String... keysAndValues) throws InterruptedException {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("from", "sender");
        // Arguments come in key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND"); // held by the push service that sends
        app.sendBroadcast(push);
        // Idles the main looper so the receiver runs and records the service start.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started service; only the listener service is built and given a start
        // command, and any other is dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(DTDGcmListenerService.class.getName())) {
                DTDGcmListenerService service = Robolectric.buildService(DTDGcmListenerService.class, i).create().startCommand(0, 1).get();
                // Polls every 10 ms, at most 500 times (about 5 seconds), until the service stops
                // itself.
                for (int n = 0; n < 500 && !shadowOf(service).isStoppedBySelf(); n++) Thread.sleep(10);
            }
    }

    @Test public void pushBecomesNotificationThatOpensTheGame() throws Exception {
        ElteNix.init(app, "app-key", "secret");
        // _k sets the notification id, here 42.
        receive("_k", "42", "title", "Trains", "text", "Your cargo arrived");
        Notification notification = shadowOf(notifications).getNotification(42);
        assertNotNull(notification);
        assertEquals("Trains", shadowOf(notification).getContentTitle());
        assertEquals("Your cargo arrived", shadowOf(notification).getContentText());
        // The notification is posted on a channel the SDK creates with the name Notifications.
        assertEquals("_eltenix", notification.getChannelId());
        assertEquals("Notifications", notifications.getNotificationChannel("_eltenix").getName());

        // Firing the tap intent and idling starts the game activity.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.elravo.road404.game.GameActivity", opened.getComponent().getClassName());

        ElteNix.sendBufferedEvents();
        UsersStorages users = IOUtils.loadStorage(app, UsersStorages.class, "UsersStorages", false);
        // The pushReceived metric appears on disk only after the flush.
        assertTrue(users.getActiveMetricsStorage().getEvents().toString().contains("\"code\":\"pushReceived\",\"time\""));
    }

    @Test public void tappingAnOlderNotificationHandsOnItsOwnMessage() throws Exception {
        receive("_k", "101", "text", "first");
        receive("_k", "103", "text", "second");
        // Two notifications are shown, and the saved intent behind the first must still carry
        // message 101, not the later 103.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(101).contentIntent).getSavedIntent();
        assertEquals(101, ((PushMessage) tap.getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE")).getSystemId());
    }

    @Test public void hiddenOrUnmarkedMessagesShowNothing() throws Exception {
        // A message marked hidden and a message without _k both show nothing.
        receive("_k", "7", "hidden", "true", "text", "data only");
        receive("text", "no push id");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test public void storedIconsCountOnlyOnceThisSdkVersionSavedThem() throws Exception {
        // The icon is saved under PS before any SDK start.
        PushStorage icons = new PushStorage();
        icons.setSmallIcon(android.R.drawable.star_on);
        IOUtils.saveStorage(app, icons, "PS", false);
        receive("_k", "1", "text", "before start");
        // Before init the stored icon is not used, and the system's default app icon shows
        // instead.
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(notifications).getNotification(1).getSmallIcon().getResId());

        // After init the saved star icon is used for the next push.
        ElteNix.init(app, "app-key", "secret"); // starts the push manager
        receive("_k", "2", "text", "after start");
        assertEquals(android.R.drawable.star_on, shadowOf(notifications).getNotification(2).getSmallIcon().getResId());
    }
}
