package com.elravo.road404.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elravo.road404.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test public void installBroadcastStoresReferrer() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source=test&utm_campaign=spring"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test&utm_campaign=spring",
                context.getSharedPreferences(Tools.PREFS, Context.MODE_PRIVATE).getString(Tools.INSTALL_REFERRER, null));
    }

    @Test public void appLinkOfTheLaunchIsKept() throws Exception {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://game.example/depot/7");
        Tools.deepLinks.clear();
        GameHost host = new GameHost(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink));
        try {
            assertEquals("https://game.example/depot/7", Tools.deepLinks.get(0));
        } finally {
            host.stop();
        }
    }
}
