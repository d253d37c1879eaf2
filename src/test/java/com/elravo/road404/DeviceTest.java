/*
 * Checks the device facts the Java side hands to Unity. These cover GameDataProvider lookups with
 * defaults, the advertising, Android and MAC ids, the notch queries, and an empty IMEI when the
 * phone-state permission is withheld. Each test first builds and sets up its own
 * UnityPlayerActivity, and the notch calls are given it directly.
 */
package com.elravo.road404;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elravo.road404.AndroidNativeNotch.AndroidNativeNotch;
import com.elravo.road404.deviceinfo.DeviceInfo;
import com.elravo.road404.game.GameDataProvider;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Test public void manifestValuesDeviceIdsAndNotch() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        GameDataProvider data = GameDataProvider.Instance();
        assertEquals("d2d-app", data.GetValue("Dev2DevAppID", "defaultValue"));
        assertEquals(12345, data.GetInt("FyberAppId", 0));
        // A key with no value yields the caller's default unchanged.
        assertEquals("none", data.GetValue("Missing", "none"));

        // The advertising id is looked up off the main thread; until then Unity gets "".
        for (int i = 0; i < 100 && DeviceInfo.GetAdId().isEmpty(); i++)
            Thread.sleep(50);
        // The loop above waits at most 100 × 50 ms = 5 s; once filled, the id is 36 characters
        // long.
        assertEquals(36, DeviceInfo.GetAdId().length());
        // ANDROID_ID is written into the Secure settings behind this activity's content resolver,
        // so getAndroidID has to read it back from there to return a1b2c3.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", DeviceInfo.getAndroidID());
        assertEquals("02:00:00:00:00:00", DeviceInfo.GetMAC());

        // The notch values are only queried after onAttachedToWindow has been given the activity;
        // the test display reports no notch, so the height is 0.
        AndroidNativeNotch.onAttachedToWindow(activity);
        assertTrue(AndroidNativeNotch.IsNativeSolutionSupported());
        assertTrue(AndroidNativeNotch.GetPixelWidth() > 0 && AndroidNativeNotch.GetPixelHeight() > 0);
        assertFalse(AndroidNativeNotch.HasNotch());
        assertEquals(0, AndroidNativeNotch.GetNotchHeight());
    }

    @Test public void deviceIdRefusedGivesEmpty() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The shadow TelephonyManager refuses READ_PHONE_STATE, and getIMEI then returns an empty
        // string instead of throwing.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("", DeviceInfo.getIMEI());
    }
}
