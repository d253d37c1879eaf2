/*
 * Runs the app headless in one JUnit run. It starts the stub server, points the app's endpoints at
 * it and launches the launcher or named activity. It then replays a calls file through reflection,
 * settling after each line, and finally tears down activities and services and prints the server
 * requests. settle() is the pump everything depends on: each pass delivers service starts recorded
 * by the StartedServices shadow, runs activities the game started for a result and returns their
 * results, and moves the looper's clock with real time. call() resolves a class by its longest
 * prefix, walks getters and picks the first overload whose parameters convert from the tokens.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.elravo.fzmobile.Constants;
import com.elravo.fzmobile.service.FzService;
import com.elravo.giservices.GIServices;
import com.elravo.giservices.settings.AdsSettings;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import stubserver.StubServer;

/**
 * The start: launches the app's launcher activity (or the one -Dstart.activity names) under
 * Robolectric (the Android host) with the server stand-in running, then plays the Unity game's part
 * from a file of calls, one a line ("Class.method arg..."), and takes the activity down at the end.
 * Not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameStart.StartedServices.class)
public class GameStart {
    /**
     * Pause per call in milliseconds, overridable with -Dstart.settle.ms; startup waits twice this
     * and teardown half.
     */
    static final long SETTLE_MS = Long.getLong("start.settle.ms", 2000);
    /**
     * Duration every shadow media player reports, so a played video reaches its end after 2
     * seconds of looper time.
     */
    static final int MEDIA_MS = 2000;

    /**
     * The calls file path reaches the test through a system property, which is empty when no
     * argument is given; the exit code is 0 only if the run succeeded.
     */
    public static void main(String[] args) {
        System.setProperty("start.calls", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(GameStart.class);
        for (org.junit.runner.notification.Failure f : result.getFailures())
            System.out.println("start failed: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Index of the next Unity log entry to look at, so each message is printed once across settle
     * calls.
     */
    private int printed;
    /**
     * Null until the launch activity is set up; settle skips the started-activity pass while it is
     * null.
     */
    private Activity game;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("server stand-in at " + server.url);
        pointAt(server.url);

        Application app = RuntimeEnvironment.getApplication();
        ComponentName overlay = new ComponentName(app, FzService.class);
        // Registers a created FzService's binder for its component, so bindService gets it;
        // service() caches the controller, so later start commands reach the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(overlay, service(overlay.getClassName()).get().onBind(null));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            // The package's first launcher activity is used; an app with none throws here.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            name = found.get(0).activityInfo.name;
        }
        System.out.println("launching " + name);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> activity =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), launch.setClassName(app, name));
        // The host's media: every media file plays for MEDIA_MS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        // Each new player's shadow is stored in created, which runStartedActivities reads to link
        // a player to its activity.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created = shadow);
        game = activity.setup().get();
        // Surfaces are created after setup, as a display would do, so players waiting for
        // surfaceCreated can start.
        createSurfaces(game.getWindow().getDecorView());
        settle(SETTLE_MS * 2);

        String calls = System.getProperty("start.calls");
        if (!calls.isEmpty())
            for (String line : Files.readAllLines(new File(calls).toPath())) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("> " + line);
                try {
                    Object result = call(line);
                    if (result != null)
                        System.out.println("= " + result);
                } catch (Throwable e) {
                    // Reflection wraps the method's own exception, so its cause is printed when
                    // there is one; a failing line does not stop the lines after it.
                    System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
                }
                settle(SETTLE_MS);
            }

        // Activities still running for a result go first, then the game; settle then runs what
        // their teardown posted before the services are destroyed.
        for (ActivityController<? extends Activity> controller : started.keySet())
            controller.pause().stop().destroy();
        activity.pause().stop().destroy();
        settle(SETTLE_MS / 2);
        for (ServiceController<? extends Service> controller : services.values())
            controller.destroy();
        for (String request : server.requests(""))
            System.out.println("server " + request.split(" ", 3)[0] + " " + request.split(" ", 3)[1]);
        server.stop();
    }

    /**
     * Points the code's own settings at the server stand-in: the GI API base and its fallback, the
     * overlay's push-click confirmations, and its debug file (FzService reads ictest*.json from
     * external storage) naming its host.
     * twitter4j's system properties are set by the stand-in's Twitter backend.
     */
    static void pointAt(String url) throws Exception {
        GIServices.SetServer(url + "/v5/");
        // The API base gets the /v5/ path, and the fallback URL is set equal to the base URL.
        AdsSettings.FALLBACK_URL = AdsSettings.BASE_URL;
        Constants.GCM_CLICK_CALLBACK_URI = URI.create(url + "/event/open/");
        // External storage is marked mounted first, so the file below is written where the overlay
        // reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(new File(Environment.getExternalStorageDirectory(), "ictest.json").toPath(),
                ("{\"enabled\":true,\"host\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Plays the host's part for services: the overlay's FzService is bound for the activity, and
     * each started service gets its start command.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

    /**
     * Created on first use with create() only; start commands come later from
     * deliverStartedServices.
     */
    ServiceController<? extends Service> service(String name) throws Exception {
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            controller = Robolectric.buildService(cls).create();
            services.put(name, controller);
        }
        return controller;
    }

    /**
     * Activities the game started for a result, run as the host runs them; a finished one hands its
     * result back. The viewer leaves (Back) an activity once the video it played has ended.
     */
    final Map<ActivityController<? extends Activity>, Integer> started = new HashMap<ActivityController<? extends Activity>, Integer>();
    /**
     * The player whose shadow was created while the activity's surfaces were being created.
     */
    final Map<Activity, ShadowMediaPlayer> media = new HashMap<Activity, ShadowMediaPlayer>();
    /**
     * The last player created, written by the create listener.
     */
    ShadowMediaPlayer created;

    void runStartedActivities(Activity game) throws Exception {
        // Drains the game's started-for-result queue; intents without a component are dropped.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(game).getNextStartedActivityForResult()) != null; )
            if (next.intent.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
                // Set up with the intent it was started with, as the system would do.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next.intent).setup();
                // Reset after setup, so only a player created in the surface callbacks below is
                // linked to this activity.
                created = null;
                createSurfaces(controller.get().getWindow().getDecorView());
                if (created != null)
                    media.put(controller.get(), created);
                started.put(controller, next.requestCode);
            }
        // An iterator lets finished entries be removed during the loop.
        for (java.util.Iterator<Map.Entry<ActivityController<? extends Activity>, Integer>> it = started.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<ActivityController<? extends Activity>, Integer> e = it.next();
            Activity a = e.getKey().get();
            // A finishing activity is destroyed and dropped, and then the game receives its result
            // code and result intent for the intent it started.
            if (a.isFinishing()) {
                e.getKey().pause().stop().destroy();
                it.remove();
                shadowOf(game).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            } else if (media.containsKey(a) && media.get(a).getState() == ShadowMediaPlayer.State.END)
                a.onBackPressed();
        }
    }

    /** The host's display: each SurfaceView gets its surface (its holder's callbacks are called). */
    static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            // Copies the callbacks because one may add or remove others while it runs.
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
                callback.surfaceCreated(holder);
            // Reports the view's current size with an opaque format.
            holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                createSurfaces(((ViewGroup) view).getChildAt(i));
    }

    /** The intents the app passed to startService: Robolectric lists each bind among the started services too. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class StartedServices extends ShadowContextImpl {
        /**
         * Holds the exact Intent objects given to startService, by identity; a bind's intent never
         * goes through startService, so it is never added.
         */
        static final Set<Intent> intents = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            intents.add(service);
            return super.startService(service);
        }
    }

    void deliverStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every started service; only intents recorded by startService that have a
        // component are run, and remove makes each run once.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && StartedServices.intents.remove(started))
                service(started.getComponent().getClassName()).withIntent(started).startCommand(0, 1);
        }
    }

    /**
     * Runs the main looper, its clock moving with the time waited (delayed posts and timers come due),
     * and lets background work finish for a bounded time, printing Unity messages.
     */
    void settle(long ms) throws Exception {
        // Time comes from the wall clock, and the loop runs at least once even for 0 ms.
        long last = System.currentTimeMillis(), end = last + ms;
        do {
            deliverStartedServices();
            if (game != null)
                runStartedActivities(game);
            long now = System.currentTimeMillis();
            // Moves the looper's clock by the real time since the last pass, so delayed posts and
            // timers fall due at the pace they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // Gives background threads time to post their work back.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // Prints only UnitySendMessage lines not printed before.
        for (; printed < unity.size(); printed++)
            if (unity.get(printed).msg.startsWith("UnitySendMessage "))
                System.out.println(unity.get(printed).msg);
    }

    /**
     * A token is a double-quoted string with backslash escapes, or any run of non-space
     * characters; for example Tools.Foo "a b" 3 gives Tools.Foo, a b and 3.
     */
    static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)");

    /**
     * "Class.method arg..." on a public static method or on the Instance()-style singleton, and
     * "Class.Getter.method arg..." on what its no-argument getters return.
     */
    static Object call(String line) throws Exception {
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(line);
        while (m.find())
            tokens.add(m.group(1) != null ? m.group(1).replace("\\\"", "\"") : m.group(2));
        String target = tokens.remove(0);
        String[] names = target.split("\\.");
        // Tries the longest prefix as a class first and drops one name per failure; for
        // GIAdsVideoAdsHelper.Instance.showVideo it tries GIAdsVideoAdsHelper.Instance, then
        // GIAdsVideoAdsHelper, which leaves i at 1.
        int i = names.length - 1;
        Class<?> cls = null;
        while (cls == null)
            try {
                cls = findClass(String.join(".", Arrays.copyOf(names, i)));
            } catch (ClassNotFoundException e) {
                // Once i reaches 0 there is nothing left to try, so the last
                // ClassNotFoundException is rethrown.
                if (--i == 0)
                    throw e;
            }
        Object self = null;
        // The names between the class and the method are getters; in the example Instance() is
        // static, so it is called with no receiver, and its return type becomes the class searched
        // next.
        for (; i < names.length - 1; i++) {
            Method getter = cls.getMethod(names[i]);
            self = getter.invoke(Modifier.isStatic(getter.getModifiers()) ? null : self != null ? self : instance(cls));
            if (self == null)
                throw new NullPointerException(target + ": " + names[i] + "() returned null");
            // The declared return type, not the runtime class, is searched for the next name.
            cls = getter.getReturnType();
        }
        String methodName = names[names.length - 1];
        // getMethods returns methods in no set order, so among overloads with the same argument
        // count the first that converts wins, and a String overload accepts any token.
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != tokens.size())
                continue;
            Object[] values;
            try {
                values = convert(method.getParameterTypes(), tokens);
            } catch (IllegalArgumentException e) {
                // A token that does not fit this overload moves on to the next candidate.
                continue;
            }
            // Instance methods run on the getter's result, or else on the class's singleton.
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : self != null ? self : instance(cls), values);
        }
        throw new NoSuchMethodException(target + " with " + tokens.size() + " argument(s)");
    }

    /**
     * Converts each token by its parameter type: currentActivity gives Unity's current activity
     * where an Activity fits, and String[] splits on commas, with an empty token giving an empty
     * array; a NumberFormatException is an IllegalArgumentException, so a non-numeric token
     * rejects a numeric overload.
     */
    static Object[] convert(Class<?>[] types, List<String> tokens) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String t = tokens.get(i);
            Class<?> type = types[i];
            if (type == String.class) values[i] = t;
            else if (t.equals("currentActivity") && type.isAssignableFrom(Activity.class)) values[i] = com.unity3d.player.UnityPlayer.currentActivity;
            else if (type == String[].class) values[i] = t.isEmpty() ? new String[0] : t.split(",");
            else if (type == int.class || type == Integer.class) values[i] = Integer.parseInt(t);
            else if (type == long.class || type == Long.class) values[i] = Long.parseLong(t);
            else if (type == float.class || type == Float.class) values[i] = Float.parseFloat(t);
            else if (type == double.class || type == Double.class) values[i] = Double.parseDouble(t);
            else if (type == boolean.class || type == Boolean.class) {
                // Booleans must be exactly true or false, because Boolean.parseBoolean would read
                // anything else as false.
                if (!t.equals("true") && !t.equals("false"))
                    throw new IllegalArgumentException(t);
                values[i] = Boolean.parseBoolean(t);
            } else throw new IllegalArgumentException(type.getName());
        }
        return values;
    }

    /**
     * Tries Instance, GetInstance and getInstance in that order and invokes the first one found
     * statically.
     */
    static Object instance(Class<?> cls) throws Exception {
        for (String name : new String[] {"Instance", "GetInstance", "getInstance"})
            try {
                return cls.getMethod(name).invoke(null);
            } catch (NoSuchMethodException e) {
                // try the next name
            }
        throw new NoSuchMethodException(cls.getName() + " has no Instance()");
    }

    /** A fully qualified name, or a simple one looked up among the app's classes. */
    static Class<?> findClass(String name) throws Exception {
        // Dotted names go straight to Class.forName.
        if (name.contains("."))
            return Class.forName(name);
        // Simple names are searched under target/classes/com relative to the working directory,
        // and the first file named after the class wins.
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File("target/classes/com").toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator)
                if (p.getFileName().toString().equals(name + ".class")) {
                    String rel = new File("target/classes").toPath().relativize(p).toString();
                    // Strips .class (6 characters) and turns path separators into dots to get the
                    // binary name.
                    return Class.forName(rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.'));
                }
        }
        throw new ClassNotFoundException(name);
    }
}
