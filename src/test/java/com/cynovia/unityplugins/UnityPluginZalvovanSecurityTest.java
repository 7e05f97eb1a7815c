/*
 * Runs the security bridge UnityPluginZalvovanSecurity against the NmssSa client, whose shared
 * events list records each call it receives. The test creates the bridge on Unity's current
 * activity, initialises it, then reads certificate values both directly and through a
 * UnitySendMessage reply. It then checks which touches and lifecycle steps of the game activity
 * reach the client, and in what order.
 */
package com.cynovia.unityplugins;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import nmss.app.NmssSa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginZalvovanSecurityTest {
    @Test
    public void securityRunsThroughTheClientAndGetsTheActivityHandedOn() throws Exception {
        List<String> events = NmssSa.getInstObj().events;
        // events and messages outlive tests, so both are cleared before the activity is built.
        events.clear();
        UnityPlayer.messages.clear();
        ActivityController<SRNativeActivity> app = Robolectric.buildActivity(SRNativeActivity.class).setup();

        UnityPluginZalvovanSecurity.create(UnityPlayer.currentActivity);
        UnityPluginZalvovanSecurity.initSecurity("token-1", "app", "game");
        String cert = UnityPluginZalvovanSecurity.getCertValue("token-1");
        assertFalse(cert.isEmpty());
        // Each token gets its own value.
        assertNotEquals(cert, UnityPluginZalvovanSecurity.getCertValue("token-2"));

        UnityPluginZalvovanSecurity.getCertValueAsyn("token-1");
        // Waits for the asynchronous reply, which is the only message after the clear.
        UnityPluginZalvovanSTest.heard(1);
        assertEquals("[Plugin Callback Object.OnGetCertValueAsyn(" + cert + ")]", UnityPlayer.messages.toString());

        UnityPluginZalvovanSecurity.detectAppFalsification(true, false);
        // Only the point where a gesture starts is handed on.
        long now = SystemClock.uptimeMillis();
        app.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        app.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
        app.pause().resume();
        // Only the ACTION_DOWN point appears; the ACTION_MOVE at 30,40 is not handed on. pause and
        // resume follow in the order the controller ran them.
        assertEquals("[init com.zalvovan.ffightgm, run token-1, detectApkIntgError true false, point 10.0,20.0, pause, resume]",
                events.toString());
    }
}
