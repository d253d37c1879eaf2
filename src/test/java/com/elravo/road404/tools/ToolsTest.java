/*
 * Starts the game with an app-link launch intent and sends an install-referrer broadcast to the
 * app's own package. It then checks that Tools returns the link's target URL as the first entry of
 * a JSON array and returns the referrer string unchanged.
 */
package com.elravo.road404.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elravo.road404.GameHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test public void appLinkOfTheLaunchAndInstallReferrerReachTheGame() throws Exception {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://game.example/depot/7");
        // The deep link list is static, so entries left by earlier runs are cleared first.
        Tools.deepLinks.clear();
        GameHost host = new GameHost(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink));
        try {
            Context context = host.controller.get();
            // setPackage limits the broadcast to this app's receivers.
            context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(context.getPackageName())
                    .putExtra("referrer", "utm_source=test&utm_campaign=spring"));
            // Receivers run on the main looper, which must be idled before the referrer is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("https://game.example/depot/7", new JSONArray(Tools.GetDeepLinks()).getString(0));
            assertEquals("utm_source=test&utm_campaign=spring", Tools.GetInstallReferrer());
        } finally {
            // Stopping in finally tears the host down even when an assertion fails.
            host.stop();
        }
    }
}
