/*
 * Runs the notice flow. After checking the activity, the noticeUrl, the busy flag and the stored
 * skip date, it requests the notice count and, when the count is positive, opens the notice page
 * in a NoticeDialog on the UI thread. isCalledNotice is set before the count request and cleared
 * when the count ends the flow or the dialog is dismissed, so overlapping calls answer onFailed.
 * The dialog's dismissal restores the orientation and answers onClosed. On session creation the
 * plug-in version is reported once per change.
 */
package com.quarotia.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.UIView;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.IUIView;
import com.quarotia.uiview.notice.NoticeDataManager;
import com.quarotia.uiview.notice.NoticeDialog;
import com.quarotia.uiview.notice.NoticeLog;
import com.quarotia.uiview.notice.NoticeNetwork;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plug-in singleton for the game's notices. show asks the platform how many notices the game has
 * (the session's noticeUrl) and opens the notice page in a NoticeDialog when there is one. The
 * "not show today" entry NoticeDialog saves under the session's noticeUrl closes it at once for
 * the rest of the day. One notice shows at a time: NoticeDialog clears isCalledNotice on close.
 */
public class Notice implements IUIView {
    private static final String TAG = Notice.class.getName();
    private static final String VERSION = "1.0.0.4200.4";

    /**
     * Location given by setLocation; 0 until then.
     */
    public static int NOTICE;

    /**
     * True from the count request until the flow ends, so a second show in that time answers
     * onFailed.
     */
    private boolean isCalledNotice;
    private NoticeDialog noticeDialog;
    /**
     * Built with defaults on the first show and kept for later ones.
     */
    private NoticeViewConfiguration configuration;

    private Notice() {
        // Logs the version once, when the holder class first creates the instance.
        android.util.Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
    }

    public static Notice getInstance() {
        return NoticeHolder.instance;
    }

    private static class NoticeHolder {
        static final Notice instance = new Notice();
    }

    public void setIsCalledNotice(boolean isCalledNotice) {
        this.isCalledNotice = isCalledNotice;
    }

    @Override
    public void setLocation(int location, int count) {
        // Only the start location is kept; count is ignored.
        NOTICE = location;
    }

    /**
     * onFailed without an activity or noticeUrl, while a notice shows, or when the count request
     * fails; onClosed when the user chose "not show today" or the game has no notice.
     */
    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        final String noticeUrl = SessionImpl.getInstance().getUrl("noticeUrl");
        if (activity == null || TextUtils.isEmpty(noticeUrl) || isCalledNotice) {
            Log.w(TAG, "activity : " + activity + ", noticeUrl : " + noticeUrl + ", isCalledNotice : " + isCalledNotice);
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        // Today's date as an eight-digit year-month-day string in local time. If it matches the
        // value stored for this noticeUrl, the notice is skipped with onClosed; on a new day it no
        // longer matches.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (today.equals(NoticeDataManager.loadTransactions(activity.getApplicationContext(), noticeUrl))) {
            Log.i(TAG, "Not Show Today");
            if (listener != null) {
                listener.onClosed();
            }
            return;
        }

        if (configuration == null) {
            configuration = new NoticeViewConfiguration.Builder().build();
        }
        // Set before the request goes out, so a show arriving during the request finds the flag
        // and fails.
        isCalledNotice = true;
        final String gameCode = ConfigurationImpl.getInstance().getGameCode();
        NoticeNetwork.getNoticeCount(noticeUrl, gameCode, ConfigurationImpl.getInstance().getMarket(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // -1 stands for a failed request or a reply without a readable noticeCount; it
                // stays -1 if JSON parsing throws.
                int count = -1;
                if (result.isSuccess()) {
                    try {
                        count = new JSONObject(response).getInt("noticeCount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d(TAG, "getNoticeCount : " + result + ", count : " + count);
                // Example: a count of 0 clears the flag and answers onClosed, and -1 clears it and
                // answers onFailed. A count of 3 goes on to the dialog with the flag still set.
                if (count <= 0) {
                    isCalledNotice = false;
                    if (listener != null) {
                        if (count == 0) {
                            listener.onClosed();
                        } else {
                            listener.onFailed();
                        }
                    }
                    return;
                }
                // The page path is built from noticeUrl and the game code, so gameCode G gives
                // noticeUrl/mobileNotice/G.
                showNoticeDialog(activity, noticeUrl + "/mobileNotice/" + gameCode, listener);
            }
        });
    }

    private void showNoticeDialog(final Activity activity, final String url, final UIView.UIViewListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Saved before any change so the dismiss listener can put the activity's
                // orientation back.
                final int requestedOrientation = activity.getRequestedOrientation();
                if (configuration.isUseRotation()) {
                    // With rotation on, the sensor decides the orientation while the notice shows.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                String gameUrl = SessionImpl.getInstance().getUrl("gmc2_url");
                noticeDialog = new NoticeDialog(activity, com.quarotia.Configuration.UIVIEW_DEFAULT_THEME, url, gameUrl, configuration, listener);
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the flag here lets the next show run once this dialog is gone.
                        isCalledNotice = false;
                        if (configuration.isUseRotation()) {
                            activity.setRequestedOrientation(requestedOrientation);
                        }
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                });
                noticeDialog.show();
            }
        });
    }

    @Override
    public void close() {
        // Dismissing runs the listener above, which clears the flag, restores the orientation and
        // answers onClosed.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        close();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            // Only a showing dialog is passed the change.
            noticeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // The report is sent only when the stored NoticeDataManager version differs, and then the
        // new version is stored, so it goes out once per change.
        if (!VERSION.equals(NoticeDataManager.getVersion(context))) {
            NoticeDataManager.setVersion(context, VERSION);
            NoticeLog.sendNewVersion(getClass().getSimpleName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
