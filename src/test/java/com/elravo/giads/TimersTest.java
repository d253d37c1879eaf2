package com.elravo.giads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravo.giads.timers.AdPlacementStrategy;
import com.elravo.giads.timers.AdsTimer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {
    private AdsFixture fixture;

    @After public void stop() {
        fixture.stop();
    }

    @Test public void placementIsRefusedUntilItsRuleAndDelayAllowIt() throws Exception {
        fixture = new AdsFixture("{\"v\":1,\"timers\":{\"shop\":{\"rules\":[{\"p\":\"g_user_level\",\"v\":5,\"e\":1}],\"timing\":[0,3600]}}}");
        AdsTimer timers = fixture.ads.GetTimers();
        timers.RegisterPlacement("shop", AdPlacementStrategy.CUSTOM, new int[]{0, 60});
        timers.PlacementsRegistered();
        assertFalse("level 0 is not above 5", timers.CanShow("shop"));
        fixture.services.WithCustomProperty("g_user_level", 6);
        assertTrue(timers.CanShow("shop"));

        timers.Shown("shop");
        assertFalse("the second view waits an hour", timers.CanShow("shop"));
        assertTrue(timers.GetTimeToNext("shop") > 3500);
        String saved = new String(Files.readAllBytes(new File(fixture.activity.getCacheDir(), "giads_timers.txt").toPath()));
        assertTrue(saved, saved.contains("\"id\":\"shop\",\"vc\":1"));
    }
}
