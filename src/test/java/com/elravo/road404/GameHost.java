package com.elravo.road404;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elravo.fzmobile.service.FzService;
import com.elravo.giservices.GIServices;
import com.elravo.road404.game.GameActivity;
import com.elravo.road404.twitter.TwitterManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** The launcher as Android runs it, with the server stand-in playing the game's servers. */
public final class GameHost {
    public final StubServer server;
    public final ActivityController<? extends GameActivity> controller;
    private final ServiceController<FzService> overlayService;

    public GameHost(Intent launch) throws Exception {
        this(GameActivity.class, launch);
    }

    /** The given game activity (a store's) in place of the launcher. */
    public GameHost(Class<? extends GameActivity> activity, Intent launch) throws Exception {
        server = StubServer.start();
        GIServices.SetServer(server.url + "/v5/");
        // Android binds the overlay's service for the activity; Robolectric has to be told which.
        Application app = RuntimeEnvironment.getApplication();
        overlayService = Robolectric.buildService(FzService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FzService.class), overlayService.get().onBind(null));
        // Each test plays a new process: the Twitter manager, which keeps its first activity and
        // server address, starts over.
        Field twitter = TwitterManager.class.getDeclaredField("_instance");
        twitter.setAccessible(true);
        twitter.set(null, null);
        controller = Robolectric.buildActivity(activity, launch).setup();
    }

    public void stop() {
        controller.pause().stop().destroy();
        overlayService.destroy();
        server.stop();
    }

    /** Runs the main looper until done (at most 10 s), background work going on meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
