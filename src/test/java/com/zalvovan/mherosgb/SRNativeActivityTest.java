/*
 * Checks that SRNativeActivity is the app's launcher activity. It also checks that, once a plug-in
 * class is registered with Common.addActivityHandler, the built activity becomes
 * UnityPlayer.currentActivity and hands resume, pause, new intents and activity results to the
 * plug-in's static methods in that order.
 */
package com.zalvovan.mherosgb;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cynovia.common.Common;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SRNativeActivityTest {
    /** A plug-in class as Unity's plug-ins register themselves. */
    public static class Plugin {
        /**
         * Static, so it keeps every call for the whole run; the expected list begins with the
         * onResume from setup.
         */
        static final List<String> calls = new ArrayList<String>();
        public static void onResume() { calls.add("onResume"); }
        public static void onPause() { calls.add("onPause"); }
        public static void onNewIntent(Intent intent) { calls.add("onNewIntent " + intent.getAction()); }
        public static void onActivityResult(int request, int result, Intent data) { calls.add("onActivityResult " + request); }
    }

    @Test
    public void launcherStartsAndHandsLifecycleOn() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first activity that resolves is checked.
        assertEquals(SRNativeActivity.class.getName(), launchers.get(0).activityInfo.name);

        // The plug-in is registered before the activity is built, so the first onResume during
        // setup is recorded.
        Common.addActivityHandler(Plugin.class);
        ActivityController<SRNativeActivity> app = Robolectric.buildActivity(SRNativeActivity.class).setup();
        assertSame(app.get(), UnityPlayer.currentActivity);
        // Pause, then the new intent, then resume, giving onPause, onNewIntent deeplink, onResume
        // in that order.
        app.pause().newIntent(new Intent("deeplink")).resume();
        // Called directly on the activity; the request code 7 appears in the recorded entry.
        app.get().onActivityResult(7, 0, null);
        assertEquals("[onResume, onPause, onNewIntent deeplink, onResume, onActivityResult 7]", Plugin.calls.toString());
    }
}
