/*
 * Tests game logs sent through Log.sendGameLog reaching the platform server, whose received
 * envelopes are kept in LogPaths.logs. Each test first creates a session and then resets it, so
 * the player starts signed out. received() searches the envelopes for a log by its "stage" value,
 * and awaitReceived polls until that log appears. The second test swaps LogManager's reprocessing
 * thread, by reflection, for one that restores the log URL when the refused log is retried.
 */
package com.quarotia.log.impl;

import android.app.Activity;
import android.provider.Settings;

import com.quarotia.Configuration;
import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.Session;
import com.quarotia.core.SessionImpl;
import com.quarotia.log.CommonLog;

import com.zalvovan.host.ExampleHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import platform.LogPaths;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Before
    public void createSession() throws Exception {
        // The URL is set before createSession, which reads it.
        Configuration.setGMC2Url(PlatformServer.start().url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id, as SessionTest sets it: the first session of the run keeps it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Session.createSession(activity);
        // Signed out, whatever an earlier test left.
        Session.getInstance().resetSession();
    }

    static void signIn() throws InterruptedException {
        List<Result> replies = new ArrayList<Result>();
        Session.getInstance().signIn(replies::add);
        assertTrue(ExampleHost.await(() -> !replies.isEmpty()));
        assertTrue(replies.get(0).isSuccess());
    }

    /** The envelope and the log in it whose I_LogDes holds "stage": stage. */
    static JSONObject[] received(String stage) throws Exception {
        // The list is locked while it is scanned, because the server side can add envelopes at the
        // same time.
        synchronized (LogPaths.logs) {
            for (JSONObject envelope : LogPaths.logs) {
                // Only the first log of each envelope is checked, and its "I_LogDes" object holds
                // the data map passed to sendGameLog.
                JSONObject log = envelope.getJSONArray("I_LogDes").getJSONObject(0);
                if (stage.equals(log.getJSONObject("I_LogDes").optString("stage")))
                    return new JSONObject[] {envelope, log};
            }
        }
        // Null means no matching log has arrived yet, which awaitReceived treats as "keep
        // waiting".
        return null;
    }

    static void awaitReceived(String stage) throws Exception {
        assertTrue(ExampleHost.await(() -> {
            try {
                return received(stage) != null;
            } catch (Exception e) {
                // The checked JSON exception is wrapped because the lambda cannot throw it.
                throw new RuntimeException(e);
            }
        }));
    }

    @Test
    public void gameLogBeforeSignInReachesServerAfterIt() throws Exception {
        Log.sendGameLog(3, 4, "77", Collections.singletonMap("stage", "before sign-in"));
        // The pause gives a queued send time to go out; nothing may arrive while the player is
        // signed out.
        Thread.sleep(300);
        assertEquals(null, received("before sign-in"));
        signIn();
        awaitReceived("before sign-in");
        JSONObject[] before = received("before sign-in");
        // After sign-in, both the envelope's I_PID and the log's I_PID carry the player ID.
        assertEquals(Session.getInstance().getPlayerID(), before[0].getString("I_PID"));
        assertEquals(3, before[1].getInt("I_LogId"));
        assertEquals(4, before[1].getInt("I_LogDetailId"));
        assertEquals("77", before[1].getString("I_PCSeq"));
        assertEquals(Session.getInstance().getPlayerID(), before[1].getString("I_PID"));
    }

    /**
     * The reprocessing thread: the log server comes back as the refused log is kept, and the log
     * is sent again at once rather than after the thread's delay.
     */
    static class Reprocessing extends LogReprocessingThread {
        Map<String, String> urls;
        String logUrl;

        @Override
        public void reprocessLog(String logContextKey, org.json.JSONArray retryLogDataList) {
            // The real log URL is put back only when the refused log is retried, so the resend can
            // succeed straight away.
            if (retryLogDataList.toString().contains("\"stage\":\"refused\""))
                urls.put("logUrl", logUrl);
            // The retry list is sent at once, without the thread's delay.
            LogManager.getInstance().sendLogListToServer(logContextKey, retryLogDataList);
        }
    }

    @Test
    public void refusedLogIsKeptAndSentAgain() throws Exception {
        Reprocessing reprocessing = new Reprocessing();
        // The thread is replaced before sign-in, so LogManager uses this instance for the retry.
        Field thread = LogManager.class.getDeclaredField("logReprocessingThread");
        thread.setAccessible(true);
        thread.set(LogManager.getInstance(), reprocessing);
        signIn();
        Field field = SessionImpl.class.getDeclaredField("urls");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> urls = (Map<String, String>) field.get(SessionImpl.getInstance());
        reprocessing.urls = urls;
        // Map.put returns the previous value, so the real URL is saved in logUrl while port 1
        // makes the first send fail.
        reprocessing.logUrl = urls.put("logUrl", "http://127.0.0.1:1");
        Log.sendGameLog(3, 6, "77", Collections.singletonMap("stage", "refused"));
        awaitReceived("refused");
        JSONObject log = received("refused")[1];
        // The log that arrives shows one retry, with unavailableNetwork as the reason.
        assertEquals(1, log.getInt("I_RetryCount"));
        assertEquals("unavailableNetwork", log.getString("I_RetryReason"));
    }
}
