/*
 * Exercises the ElteNix analytics SDK by what it writes to disk. Each test resets the SDK's static
 * singletons, calls the public ElteNix API, flushes with sendBufferedEvents and reloads the saved
 * UsersStorages to look at the active user's events by their code field. The tests cover events
 * sent before init, the cap on custom event parameters, how the current level and user id are
 * kept, and session start and end driven by the activity lifecycle.
 */
package com.eltenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.UsersStorages;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.PushManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ElteNixTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The SDK's singletons outlive a test; each test starts from a fresh process state. */
    static void resetSingletons() throws Exception {
        // Each listed class must declare a static field named instance; a missing one fails with
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[] {SDKClient.class, PushManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // The target is null because the field is static.
            instance.set(null, null);
        }
    }

    /**
     * Runs before each test here, and PushTest calls it before each push test too.
     */
    @Before public void setUp() throws Exception { resetSingletons(); }

    /** The saved metrics of the active user, as JSON, with code. */
    public static List<JSONObject> saved(String code) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // The storage is loaded from the application's files on every call, so it shows only what
        // the SDK has saved, not its in-memory buffer.
        UsersStorages users = IOUtils.loadStorage(RuntimeEnvironment.getApplication(), UsersStorages.class, "UsersStorages", false);
        // Each stored event is a JSON string; only those whose code equals the argument are
        // returned, in stored order.
        for (String event : users.getActiveMetricsStorage().getEvents()) {
            JSONObject json = new JSONObject(event);
            if (json.getString("code").equals(code)) found.add(json);
        }
        return found;
    }

    @Test public void levelUpAndCustomEventAreSavedOnFlushWithParamsLimited() throws Exception {
        ElteNix.levelUp(2); // before init: dropped
        ElteNix.init(app, "app-key", "secret");
        ElteNix.levelUp(5);
        CustomEventParams params = new CustomEventParams();
        // Twelve numeric parameters, m0 to m11.
        for (int i = 0; i < 12; i++) params.putDouble("m" + i, i);
        // This overwrites an existing key, so the count stays at twelve.
        params.putString("m0", "replaced");
        ElteNix.customEvent("Bank_hud", params);
        assertEquals(0, saved("levelUp").size()); // kept in memory until flushed
        ElteNix.sendBufferedEvents();

        List<JSONObject> levelUps = saved("levelUp");
        assertEquals(1, levelUps.size());
        assertEquals(5, levelUps.get(0).getInt("level"));
        JSONObject custom = saved("customEvent").get(0);
        assertEquals("Bank_hud", custom.getString("name"));
        JSONObject kept = custom.getJSONObject("params");
        // Only ten survive: m0 with its replaced value through m9, while m10 and m11 are dropped.
        assertEquals(10, kept.length());
        assertEquals("replaced", kept.getString("m0"));
        assertFalse(kept.has("m10"));
        // init itself saves one install event and one sessionStart event.
        assertEquals(1, saved("install").size());
        assertEquals(1, saved("sessionStart").size());
    }

    @Test public void levelToldBeforeInitIsTakenOverAndBlankIdOrLevelKeepsTheCurrent() throws Exception {
        // A level given before init is taken over once init runs.
        ElteNix.setCurrentLevel(3);
        ElteNix.init(app, "app-key", "secret");
        // Level 0 is ignored and tutorialCompleted gets -1, yet the saved tutorial event still
        // carries level 3.
        ElteNix.setCurrentLevel(0);
        ElteNix.tutorialCompleted(-1);
        ElteNix.sendBufferedEvents();
        assertEquals(3, saved("tutorial").get(0).getInt("level"));

        ElteNix.setUserId("u1"); // a new user gets its own metrics
        // An empty id keeps u1 active.
        ElteNix.setUserId("");
        ElteNix.sendBufferedEvents();
        UsersStorages users = IOUtils.loadStorage(app, UsersStorages.class, "UsersStorages", false);
        assertEquals("u1", users.getActiveUserId());
        // Two users, the one from init and u1, and u1's events are still empty after the flush.
        assertEquals(2, users.getUsersCount());
        assertEquals(0, users.getActiveMetricsStorage().getEvents().size());
    }

    @Test public void lastActivityStoppingEndsAndSavesTheSession() throws Exception {
        ElteNix.init(app, "app-key", "secret");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Stopping the only activity ends the session and saves both events with no flush.
        activity.pause().stop();
        assertEquals(1, saved("sessionStart").size());
        assertEquals(1, saved("sessionEnd").size());
        // Coming back opens a second session, so each count becomes 2.
        activity.restart().resume();
        activity.pause().stop();
        assertEquals(2, saved("sessionStart").size());
        assertEquals(2, saved("sessionEnd").size());
    }
}
