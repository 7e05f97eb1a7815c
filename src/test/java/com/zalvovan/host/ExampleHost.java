package com.zalvovan.host;

import android.content.Context;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import platform.PlatformServer;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: it plays Unity's part and no more. It opens SRNativeActivity under
 * Robolectric, then calls the public static method named on each line of a script
 * ("fully.qualified.Class.method arg ...", arguments in double quotes when they hold spaces) as
 * Unity's AndroidJavaClass.CallStatic would, and idles the main looper until the app's work is
 * done. UnityPlayer prints every UnitySendMessage. Without a script file it reads standard input.
 */
public class ExampleHost {
    public static void main(String[] args) {
        // A system property, since Robolectric loads the run below in a class loader of its own.
        if (args.length > 0 && !args[0].isEmpty())
            System.setProperty("host.script", args[0]);
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            PlatformServer server = PlatformServer.start();
            System.out.println("platform stand-in at " + server.url());
            com.quarotia.Configuration.setGMC2Url(server.url());
            // Android grants the manifest's INTERNET permission at install; Robolectric needs telling.
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .grantPermissions(android.Manifest.permission.INTERNET);
            Robolectric.buildActivity(SRNativeActivity.class).setup();
            String script = System.getProperty("host.script");
            BufferedReader in = new BufferedReader(script == null
                    ? new InputStreamReader(System.in) : new FileReader(script));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("> " + line);
                Object returned = call(line);
                if (returned != null)
                    System.out.println("returned " + returned);
                idle();
            }
        }
    }

    /** Calls the public static method a script line names, converting each argument to its type. */
    static Object call(String line) throws Exception {
        List<String> words = split(line);
        String target = words.remove(0);
        int dot = target.lastIndexOf('.');
        Class<?> c = Class.forName(target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != words.size())
                continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++)
                args[i] = convert(words.get(i), types[i]);
            return m.invoke(null, args);
        }
        throw new NoSuchMethodException(target + " with " + words.size() + " arguments");
    }

    static Object convert(String word, Class<?> type) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        // Unity hands its UnityPlayer.currentActivity where a method takes an Activity or Context.
        if (Context.class.isAssignableFrom(type)) return UnityPlayer.currentActivity;
        return word;
    }

    static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        StringBuilder word = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
                if (word == null) word = new StringBuilder();
            } else if (ch == '\\' && quoted && i + 1 < line.length()) {
                word.append(line.charAt(++i));
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (word != null) words.add(word.toString());
                word = null;
            } else {
                if (word == null) word = new StringBuilder();
                word.append(ch);
            }
        }
        if (word != null) words.add(word.toString());
        return words;
    }

    /** Runs the main looper until the app's work, background threads' answers too, is done. */
    static void idle() throws InterruptedException {
        int quiet = 0;
        long end = System.currentTimeMillis() + 15000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }
}
