package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowLog;
import stubserver.StubServer;

/**
 * The start: launches the app's launcher activity under Robolectric (the Android host) with the
 * server stand-in running, then plays the Unity game's part from a file of calls, one a line
 * ("Class.method arg..."), and takes the activity down at the end. Not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    static final long SETTLE_MS = Long.getLong("start.settle.ms", 2000);

    public static void main(String[] args) {
        System.setProperty("start.calls", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(GameStart.class);
        for (org.junit.runner.notification.Failure f : result.getFailures())
            System.out.println("start failed: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int printed;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("server stand-in at " + server.url);
        pointAt(server.url);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("launching " + name);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> activity =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), launch.setClassName(RuntimeEnvironment.getApplication(), name));
        activity.setup();
        settle(SETTLE_MS * 2);

        String calls = System.getProperty("start.calls");
        if (!calls.isEmpty())
            for (String line : Files.readAllLines(new File(calls).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("> " + line);
                try {
                    Object result = call(line);
                    if (result != null)
                        System.out.println("= " + result);
                } catch (Throwable e) {
                    System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
                }
                settle(SETTLE_MS);
            }

        activity.pause().stop().destroy();
        settle(SETTLE_MS / 2);
        server.stop();
    }

    /** Points the code's own settings at the server stand-in. */
    static void pointAt(String url) {
    }

    /** Runs the main looper and lets background work finish for a bounded time, printing Unity messages. */
    void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; printed < unity.size(); printed++)
            if (unity.get(printed).msg.startsWith("UnitySendMessage "))
                System.out.println(unity.get(printed).msg);
    }

    static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)");

    /** "Class.method arg..." on a public static method or on the Instance()-style singleton. */
    static Object call(String line) throws Exception {
        List<String> tokens = new ArrayList<String>();
        Matcher m = TOKEN.matcher(line);
        while (m.find())
            tokens.add(m.group(1) != null ? m.group(1).replace("\\\"", "\"") : m.group(2));
        String target = tokens.remove(0);
        int dot = target.lastIndexOf('.');
        Class<?> cls = findClass(target.substring(0, dot));
        String methodName = target.substring(dot + 1);
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterCount() != tokens.size())
                continue;
            Object[] values;
            try {
                values = convert(method.getParameterTypes(), tokens);
            } catch (IllegalArgumentException e) {
                continue;
            }
            Object self = Modifier.isStatic(method.getModifiers()) ? null : instance(cls);
            return method.invoke(self, values);
        }
        throw new NoSuchMethodException(target + " with " + tokens.size() + " argument(s)");
    }

    static Object[] convert(Class<?>[] types, List<String> tokens) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String t = tokens.get(i);
            Class<?> type = types[i];
            if (type == String.class) values[i] = t;
            else if (type == int.class || type == Integer.class) values[i] = Integer.parseInt(t);
            else if (type == long.class || type == Long.class) values[i] = Long.parseLong(t);
            else if (type == float.class || type == Float.class) values[i] = Float.parseFloat(t);
            else if (type == double.class || type == Double.class) values[i] = Double.parseDouble(t);
            else if (type == boolean.class || type == Boolean.class) {
                if (!t.equals("true") && !t.equals("false"))
                    throw new IllegalArgumentException(t);
                values[i] = Boolean.parseBoolean(t);
            } else throw new IllegalArgumentException(type.getName());
        }
        return values;
    }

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
        if (name.contains("."))
            return Class.forName(name);
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File("target/classes/com").toPath())) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) files::iterator)
                if (p.getFileName().toString().equals(name + ".class")) {
                    String rel = new File("target/classes").toPath().relativize(p).toString();
                    return Class.forName(rel.substring(0, rel.length() - 6).replace(File.separatorChar, '.'));
                }
        }
        throw new ClassNotFoundException(name);
    }
}
