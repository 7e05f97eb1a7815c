/*
 * Tests local notifications booked through Push.setLocalNotification, using Robolectric's shadow
 * alarm and notification managers. setUp makes an SRNativeActivity current, turns push on, and
 * makes alarms fire automatically as the main looper's clock advances. schedule() books one
 * notification with badge and deep-link extras, and each test then idles the looper to a point
 * before or after the due time and checks what was posted.
 */
package com.quarotia;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quarotia.core.ActivityManager;
import com.tencent.android.tpush.XGPushManager;
import com.zalvovan.ffightgm.R;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(SRNativeActivity.class).setup().get());
        Configuration.setUsePush(true);
        // Without auto-scheduling, the alarms that Push sets would be recorded but would not fire
        // when the looper's clock advances.
        ShadowAlarmManager.setAutoSchedule(true);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private int schedule(int seconds, String ticker) {
        Map<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("badge", true);
        extraData.put("deeplink", "game://event/7");
        // Returns the id under which the test later looks up the posted notification.
        return Push.setLocalNotification(seconds, ticker, 0, "", extraData);
    }

    @Test
    public void localNotificationShowsAtItsTime() {
        int id = schedule(60, "Energy is full");
        // At 59 of the 60 seconds the alarm is still one second from due, so nothing has been
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, notifications.size());

        // Two more seconds bring the clock to 61 seconds, past the due time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification notification = notifications.getNotification(id);
        assertEquals("Energy is full", notification.tickerText);
        // Inflating the notification's RemoteViews shows that the ticker text is also the body in
        // nm_push_content.
        View view = notification.contentView.apply(app, null);
        assertEquals("Energy is full", ((TextView) view.findViewById(R.id.nm_push_content)).getText().toString());

        // The content intent opens SRNativeActivity and carries the deeplink extra as its data
        // URI.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SRNativeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("game://event/7", open.getDataString());
    }

    @Test
    public void nothingShowsWhilePushIsOff() {
        Configuration.setUsePush(false);
        // With push off, the call returns 0 instead of an id, and nothing is posted even after the
        // delay has passed.
        assertEquals(0, schedule(1, "off"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, notifications.size());
    }

}
