package com.zalvovan.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import platform.PlatformServer;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example host: it plays Unity's part and no more. It opens SRNativeActivity under
 * Robolectric, then calls the public static method named on each line of a script
 * ("fully.qualified.Class.method arg ...", arguments in double quotes when they hold spaces) as
 * Unity's AndroidJavaClass.CallStatic would, and idles the main looper until the app's work is
 * done. UnityPlayer prints every UnitySendMessage.
 * Android's part it plays too: an activity of the app that is started, it starts (the game's own
 * activity gets the intent as a new intent). Lines starting with '@' play the player and the other
 * apps: "@answer CODE [key=value ...]" (the app the game started for a result answers: -1 OK, 0
 * cancelled), "@wechat ERRCODE CODE" (WeChat answers the last sign-in request, through WXEntryActivity; the host
 * installs WeChat's app at its start), "@open URI" (another app opens a link to the game) and
 * "@back" (the player presses back on the dialog on top), "@js NAME METHOD ARG ..." (the page in the
 * last activity the app opened calls window.NAME.METHOD(ARG, ...) of its WebView), "@sms PHONE" (the player reads the code
 * the stand-in texted to the phone; later lines get it as $sms), "@type ID TEXT" and "@click ID" (the
 * player types into or clicks the view of that id name in the dialog or activity on top). As the game's C# keeps what it
 * heard, "$OnSomething" in a line stands for the argument of the last OnSomething message.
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
            // The product list's host (manifest meta-data), should the stand-in have found its port busy.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("com.quarotia.billing.sku.host", server.url());
            // Android grants the manifest's INTERNET permission at install; Robolectric needs telling.
            org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .grantPermissions(android.Manifest.permission.INTERNET);
            // The device's ID (Robolectric's device has none); the session's plug-ins read it.
            android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
            installWeChat();
            game = Robolectric.buildActivity(SRNativeActivity.class).setup();
            String script = System.getProperty("host.script");
            BufferedReader in = new BufferedReader(new FileReader(script));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                line = substitute(line);
                System.out.println("> " + line);
                Object returned = line.startsWith("@") ? play(split(line.substring(1))) : call(line);
                if (returned != null)
                    System.out.println("returned " + returned);
                idle();
            }
        }
    }

    static ActivityController<SRNativeActivity> game;
    static String sms = "";
    static Activity opened;
    /** The app's last request to WeChat's app, until WeChat answers it. */
    static Intent weChatRequest;

    static String substitute(String line) {
        line = line.replace("$sms", sms);
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String message = UnityPlayer.messages.get(i);
                String method = message.substring(message.indexOf('.') + 1, message.indexOf('('));
                line = line.replaceAll("\\$" + method + "\\b", java.util.regex.Matcher.quoteReplacement(
                        message.substring(message.indexOf('(') + 1, message.length() - 1)));
            }
        }
        return line;
    }

    /** The player's and the other apps' part (see the class comment). */
    static Object play(List<String> words) throws Exception {
        Activity activity = game.get();
        String what = words.remove(0);
        if (what.equals("answer")) {
            Intent data = new Intent();
            for (String pair : words.subList(1, words.size()))
                data.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            shadowOf(activity).receiveResult(started.intent, Integer.parseInt(words.get(0)), data);
        } else if (what.equals("wechat")) {
            return weChatAnswers(activity, Integer.parseInt(words.get(0)), words.get(1));
        } else if (what.equals("open")) {
            game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(words.get(0))));
        } else if (what.equals("js")) {
            Object page = shadowOf(webView(opened.getWindow().getDecorView())).getJavascriptInterface(words.remove(0));
            for (Method m : page.getClass().getMethods())
                if (m.getName().equals(words.get(0)) && m.getParameterCount() == words.size() - 1)
                    return m.invoke(page, words.subList(1, words.size()).toArray());
        } else if (what.equals("sms")) {
            sms = String.valueOf(PlatformServer.start().sessionPaths.smsCodes.get(words.get(0)));
        } else if (what.equals("back")) {
            ShadowDialog.getLatestDialog().onBackPressed();
        } else if (what.equals("type")) {
            ((TextView) view(words.get(0))).setText(words.get(1));
        } else if (what.equals("click")) {
            ShadowView.clickOn(view(words.get(0)));
        }
        return null;
    }

    /** The view of this id name in the dialog on top, else in the activity on top. */
    public static View view(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity activity = opened != null && !opened.isFinishing() ? opened : UnityPlayer.currentActivity;
        View top = (dialog != null && dialog.isShowing() ? dialog.getWindow() : activity.getWindow()).getDecorView();
        return top.findViewById(top.getResources().getIdentifier(name, "id", top.getContext().getPackageName()));
    }

    /**
     * WeChat's app on the device: com.tencent.mm signed as the WeChat OpenSDK checks (its own
     * WXApiImplComm.WX_APP_SIGNATURE, which validateAppSignature compares against), at its version.
     */
    public static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", com.tencent.mm.opensdk.constants.Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat answers the app's last sign-in request (to WXEntryActivity), as WeChat sends it: with the request's state. */
    public static boolean weChatAnswers(Activity activity, int errCode, String code) {
        startActivities();
        SendAuth.Req request = new SendAuth.Req();
        if (weChatRequest != null)
            request.fromBundle(weChatRequest.getExtras());
        weChatRequest = null;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = request.state;
        resp.transaction = "authenticate";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.bundle = bundle;
        return MMessageActV2.send(activity, args);
    }

    public static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    /** Android starts the app's activities that were started: the game's own gets a new intent. */
    static void startActivities() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            ResolveInfo info = application.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.tencent.mm"))
                    weChatRequest = intent;
                continue;
            }
            System.out.println("android starts " + info.activityInfo.name + " " + intent.getDataString());
            if (info.activityInfo.name.equals(SRNativeActivity.class.getName())) {
                game.newIntent(intent);
                continue;
            }
            try {
                opened = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Calls the static method a script line names, converting each argument to its type. Like
     * Unity's CallStatic (JNI), it finds the class's own methods whatever their access.
     */
    static Object call(String line) throws Exception {
        List<String> words = split(line);
        String target = words.remove(0);
        int dot = target.lastIndexOf('.');
        Class<?> c = Class.forName(target.substring(0, dot));
        String name = target.substring(dot + 1);
        for (Method m : c.getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != words.size())
                continue;
            m.setAccessible(true);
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

    /** Runs the main looper until the condition holds or 10 seconds have passed; whether it holds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        boolean holds;
        for (int i = 0; !(holds = condition.getAsBoolean()) && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return holds;
    }

    /** Runs the main looper until the app's work, background threads' answers too, is done. */
    public static void idle() throws InterruptedException {
        int quiet = 0;
        long end = System.currentTimeMillis() + 15000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            startActivities();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }
}
