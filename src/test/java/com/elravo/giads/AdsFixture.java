package com.elravo.giads;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elravo.giservices.GIServices;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.GiBackend;
import stubserver.StubServer;

/**
 * The server stand-in answering the given settings, GIServices inited on an activity, and GIAds as
 * GIServices.InitAds creates it, once the settings are loaded.
 */
class AdsFixture {
    final StubServer server;
    final Activity activity;
    final GIServices services;
    final GIAds ads;
    private final GiBackend.Endpoint config;

    AdsFixture(Activity activity, String settings) throws Exception {
        server = StubServer.start();
        config = GiBackend.ENDPOINTS.get("config");
        // "URL" in the settings stands for the server's address.
        GiBackend.ENDPOINTS.put("config", params -> new GiBackend.Answer(200, settings.replace("URL", server.url)));
        GIServices.SetServer(server.url + "/v5/");
        this.activity = activity;
        services = new GIServices(activity.getApplication(), "giapp");
        services.Init(activity);
        ads = (GIAds) services.InitAds(activity);
        await(services::IsInited);
    }

    AdsFixture(String settings) throws Exception {
        this(Robolectric.buildActivity(Activity.class).setup().get(), settings);
    }

    void stop() {
        services.OnDestroy();
        server.stop();
        GiBackend.ENDPOINTS.put("config", config);
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
