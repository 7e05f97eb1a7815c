/*
 * Schedules local notifications and shows them when due. setLocalNotification takes the next id
 * from a counter in the "Push" preferences, packs ticker, badge flag and deep link into a
 * broadcast Intent and arms an alarm; Receiver rebuilds the notification from those extras and
 * posts it under the same id. That id is also the PendingIntent request code, so the cancel
 * methods find alarms by id alone.
 */
package com.quarotia;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.quarotia.core.ActivityManager;
import com.zalvovan.ffightgm.R;

import java.util.Map;

/**
 * Local notifications: scheduled with AlarmManager while {@link Configuration#getUsePush()} is on,
 * shown by {@link Receiver} when their time comes, opening the app and its deep link when tapped.
 */
public class Push {
    static final String PREFERENCES = "Push";
    /**
     * Serves both as the preference key of the last id handed out and as the extra that carries a
     * notification's id.
     */
    static final String KEY_ID = "id";
    static final String KEY_TICKER = "ticker";
    static final String KEY_BADGE = "badge";
    static final String KEY_DEEPLINK = "deeplink";

    /**
     * Shows the ticker after time seconds; extraData may hold "badge" (Boolean) and "deeplink".
     * iconType and the fourth argument (the bridge passes "") are not used: the app has one icon.
     *
     * @return the notification's id, for cancelLocalNotification; 0 when push is off
     */
    public static int setLocalNotification(int time, String ticker, int iconType, String unused, Map<String, Object> extraData) {
        if (!Configuration.getUsePush()) {
            return 0;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, 0);
        // Ids start at 1 and grow by one per call, e.g. a stored 4 yields 5, which leaves 0 free
        // to mean push is off.
        int id = preferences.getInt(KEY_ID, 0) + 1;
        preferences.edit().putInt(KEY_ID, id).commit();

        Intent intent = new Intent(context, Receiver.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TICKER, ticker);
        // Only a Boolean TRUE counts; a missing key, the string "true" or any other value gives
        // false.
        intent.putExtra(KEY_BADGE, Boolean.TRUE.equals(extraData.get(KEY_BADGE)));
        intent.putExtra(KEY_DEEPLINK, (String) extraData.get(KEY_DEEPLINK));
        // The id as request code keeps alarms apart: with one shared code, every call would reuse
        // one PendingIntent and FLAG_UPDATE_CURRENT would overwrite its extras.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime keeps counting through sleep and ignores clock changes; time 30 fires
        // about 30000 ms from now, and 1000L widens to long before multiplying.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time * 1000L, alarm);
        return id;
    }

    /** Cancels the notification before its time, or removes it once shown. */
    public static void cancelLocalNotification(int id) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // FLAG_NO_CREATE returns the existing PendingIntent or null; this extras-free Intent still
        // matches because extras take no part in the match.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, new Intent(context, Receiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarm != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Cancels every notification setLocalNotification scheduled (ids 1 to the last one counted). */
    public static void cancelAllLocalNotifications() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Walks from the stored counter down to 1, so ids that already fired or were cancelled are
        // cancelled again, to no effect.
        for (int id = context.getSharedPreferences(PREFERENCES, 0).getInt(KEY_ID, 0); id > 0; id--) {
            cancelLocalNotification(id);
        }
    }

    /** Declared in the manifest; the alarm of setLocalNotification starts it. */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra(KEY_ID, 0);
            String ticker = intent.getStringExtra(KEY_TICKER);
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a notification needs a channel; creating one that exists only
                // updates its name, so each call can repeat it.
                notificationManager.createNotificationChannel(new NotificationChannel(PREFERENCES, appName, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, PREFERENCES).setBadgeIconType(intent.getBooleanExtra(KEY_BADGE, false)
                        ? Notification.BADGE_ICON_SMALL : Notification.BADGE_ICON_NONE);
            } else {
                builder = new Notification.Builder(context);
            }

            // The app's launch intent, so a tap reopens the app; the deep link, when given,
            // travels as the intent's data.
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            String deeplink = intent.getStringExtra(KEY_DEEPLINK);
            if (deeplink != null) {
                open.setData(Uri.parse(deeplink));
            }

            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.nm_push_custom_notification_folded_view);
            view.setTextViewText(R.id.nm_push_title, appName);
            view.setTextViewText(R.id.nm_push_content, ticker);

            // The content intent reuses the id as request code, so each notification opens its own
            // deep link; auto-cancel removes it on tap.
            builder.setSmallIcon(R.drawable.push_icon)
                    .setTicker(ticker)
                    .setCustomContentView(view)
                    .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true);
            // Posting under the alarm's id lets cancelLocalNotification remove the shown
            // notification with the same number.
            notificationManager.notify(id, builder.build());
        }
    }
}
