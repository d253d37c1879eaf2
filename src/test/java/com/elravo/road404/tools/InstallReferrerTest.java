package com.elravo.road404.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    @Test public void installBroadcastStoresReferrer() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=test&utm_campaign=spring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test&utm_campaign=spring",
                context.getSharedPreferences(Tools.PREFS, Context.MODE_PRIVATE).getString(Tools.INSTALL_REFERRER, null));
    }
}
