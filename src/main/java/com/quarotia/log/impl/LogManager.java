/*
 * Turns log messages received over the Transfer channel into JSON log records and posts them,
 * gzip-compressed, to the log server, handing failed batches to a reprocessing thread. onReceived
 * parses each message on LogThread, bumps the matching counter in LogDataManager, and builds
 * either a record merged with the common log fields or a slim record with its own key and
 * timestamps, chosen by LogConfiguration and the per-type state. doExecuteLog passes the record to
 * sendLogListToServer, which wraps the batch in a request envelope; sendLog posts it and maps the
 * reply to success or a failure reason. Failed records are tagged with a retry count and reason
 * before going to LogReprocessingThread. The singleton's two state fields start at STATE_INIT and
 * move to STATE_ORIGIN when the session becomes signed.
 */
package com.quarotia.log.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.core.SessionStatus;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.ITransfer;
import com.quarotia.plugin.Transfer;
import com.quarotia.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log에 관한 기능을 활성화 한다.
 *
 */

public class LogManager implements ITransfer {

    /**
     * success comes with a null reason; any other reason is written onto each retried record as
     * I_RetryReason.
     */
    private interface SendLogDataListener {

        void onSend(boolean success, String failReason);// "unavailableNetwork" : 네트웍이 되지 않아서 전송 실패, "timeout" : 타임아웃이나서 전송 실패, "responseNull" : 서버로부터 받은 응답값이 null 이라서 전송실패, "responseRetry" : 서버로부터 받은 응답값이 "RETRY", "500" : http status 코드가 500(오류)일 경우

    }


    private static final String TAG = "LogManager";

    private static final String ACTION_SEND_GAME_LOG = "log/send/game";
    private static final String ACTION_SEND_PLATFORM_LOG = "log/send/platform";

    private static final String KIT_NAME = "Log";
    private static final String DEFAULT_LOG_CONTEXT_KEY = "origin";

    /**
     * Request-body key for a non-default log context key; sendLogListToServer leaves it out when
     * the key is the default one.
     */
    static final String LOG_CONTEXT_KEY = "I_NMLogContextKey";

    /**
     * STATE_INIT and STATE_ORIGIN are handled the same way everywhere here; only STATE_DIET builds
     * slim records and asks CommonLogManager for a context key.
     */
    static final int STATE_INIT = 0;
    static final int STATE_ORIGIN = 1;
    static final int STATE_DIET = 2;

    static final int TYPE_GAME_LOG = 0;
    static final int TYPE_PLATFORM_LOG = 1;

    /**
     * Read and changed through the accessors below without synchronization; the LogThread task
     * reads them when it runs.
     */
    private int gameLogState = STATE_INIT;
    private int platformLogState = STATE_INIT;

    /**
     * One instance for the singleton's lifetime; it is started on sign-in and receives every
     * failed batch.
     */
    private LogReprocessingThread logReprocessingThread = new LogReprocessingThread();


    @Override
    public void onReceived(final Transfer.TransferMessage transferMessage) {
        // All parsing and sending run later on LogThread, so this callback returns without waiting
        // on JSON work or the network.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (transferMessage == null) {
                    Log.e(TAG, "transferMessage is null");
                    return;
                }
                Bundle bundle = transferMessage.requestParams;
                if (bundle == null) {
                    Log.e(TAG, "transferMessage.requestParams is null");
                    return;
                }
                String logDataJSON = bundle.getString("logDataJSON");
                if (logDataJSON == null) {
                    Log.w(TAG, "wrong log data : data is null");
                    return;
                }
                try {
                    JSONObject logData = new JSONObject(logDataJSON);

                    // Both ids are required; a missing or non-integer one throws JSONException,
                    // and the whole message is dropped with a warning.
                    int logId = logData.getInt("I_LogId");
                    int logDetailId = logData.getInt("I_LogDetailId");

                    Context context = ActivityManager.getInstance().getApplicationContext();

                    switch (transferMessage.action) {

                    /*****************************************************************************************
                     * 게임 로그 보내기
                     *****************************************************************************************/
                        case ACTION_SEND_GAME_LOG:
                            // 실행중인 게임의 로그 카운트를 증가시킵니다.
                            LogDataManager.addGameLogCount(context);

                            // 로그 쌓기
                            if (LogConfiguration.isDietGameLog(logId, logDetailId)) {
                                // Diet Game Log
                                JSONObject dietLogData = makeLog(gameLogState, TYPE_GAME_LOG, logData);
                                // Diet Game Log를 전송하기 위해서는 LogContextKey가 필요하다.
                                String logContextKey = getLogContextKey(gameLogState, TYPE_GAME_LOG);
                                // In STATE_INIT or STATE_ORIGIN this diet branch still builds a
                                // full record with the default key; only STATE_DIET gives a slim
                                // record and a context key from CommonLogManager.
                                doExecuteLog(gameLogState, logContextKey, dietLogData);

                            } else {
                                // Origin Game Log
                                JSONObject originLogData = makeOriginLog(TYPE_GAME_LOG, logData);
                                // Logs not marked as diet are built with the common fields and
                                // sent with the default key, whatever the state.
                                doExecuteLog(gameLogState, DEFAULT_LOG_CONTEXT_KEY, originLogData);

                            }
                            break;

                            /*****************************************************************************************
                             * 플랫폼 로그 보내기
                             *****************************************************************************************/

                        case ACTION_SEND_PLATFORM_LOG:

                            // logId 3, logDetailId 1 인 로그에는 저장된 로그 카운트를 추가한다.
                            if ((logId == 3 && logDetailId == 1)) {
                                // Preference에 저장된 gameLogCount, platformLogCount를 가져와 초기화하고 내려 보내는 데이터 추가
                                Map<String, Integer> logCountMap = LogDataManager.clearLogCount(context);

                                // Example: with stored counts 7 and 2, I_LogDes receives
                                // gameLogCount 7 and platformLogCount 2. Both stored counts reset
                                // before this log is counted, so a later read shows
                                // platformLogCount 1.
                                try {
                                    JSONObject logDes = logData.getJSONObject("I_LogDes");
                                    logDes.put("gameLogCount", logCountMap.get("gameLogCount"));
                                    logDes.put("platformLogCount", logCountMap.get("platformLogCount"));
                                    logData.put("I_LogDes", logDes);
                                } catch (JSONException e) {
                                    // A missing or non-object I_LogDes only skips the counts; the
                                    // cleared values are not restored and the log is still sent.
                                    e.printStackTrace();
                                }
                            }

                            // 실행중인 플랫폼의 로그 카운트를 증가시킵니다.
                            LogDataManager.addPlatformLogCount(context);

                            if (LogConfiguration.isDietPlatformLog(logId, logDetailId)) {
                                // Diet Platform Log
                                JSONObject dietLogData = makeLog(platformLogState, TYPE_PLATFORM_LOG, logData);
                                // Diet Platform Log를 전송하기 위해서는 LogContextKey가 필요하다.
                                String logContextKey = getLogContextKey(platformLogState, TYPE_PLATFORM_LOG);
                                doExecuteLog(platformLogState, logContextKey, dietLogData);
                            } else {
                                // Origin Platform Log
                                JSONObject originLogData = makeOriginLog(TYPE_PLATFORM_LOG, logData);
                                doExecuteLog(platformLogState, DEFAULT_LOG_CONTEXT_KEY, originLogData);
                            }
                            break;

                        default:
                            // Messages with any other action are dropped without touching either
                            // counter.
                            Log.w(TAG, "Log Kit received unknown TransferMessage");
                            return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong log data : data is null");
                    return;
                }
            }
        };
        LogThread.getInstance().put(runnable);
    }

    public int getGameLogState() {
        return gameLogState;
    }

    public int getPlatformLogState() {
        return platformLogState;
    }


    /**
     * Not synchronized; the new value is what the next log task reads when it runs.
     */
    public void changeGameLogState(int newGameLogState) {
        Log.d(TAG, "game log state change: " + gameLogState + "->" + newGameLogState);
        gameLogState = newGameLogState;
    }

    public void changePlatformLogState(int newPlatformLogState) {
        Log.d(TAG, "platform log state change: " + platformLogState + "->" + newPlatformLogState);
        platformLogState = newPlatformLogState;
    }

    /**
     * The session drives the kit through its status: once the plug-ins are loaded it takes the
     * "Log" messages; logs are sent while a player is signed in (those sent before wait on
     * LogThread), and the logs kept for reprocessing from the first sign-in on. The common log is
     * made again at every status.
     */
    public void onUpdatedSession(SessionStatus status) {
        if (status == SessionStatus.INITIALIZED) {
            // Registration has to happen before any Log message can reach onReceived.
            Transfer.getInstance().register(this);
        } else if (status == SessionStatus.SIGNED) {
            changeGameLogState(STATE_ORIGIN);
            changePlatformLogState(STATE_ORIGIN);
            startReprocessLog();
        }
        // Any status other than SIGNED turns sending off.
        LogThread.getInstance().setSending(status == SessionStatus.SIGNED);
        CommonLogManager.getInstance().update();
    }

    public void startReprocessLog() {
        logReprocessingThread.start();
    }

    public void reprocessLog(String logContextKey, JSONArray retryLogDataList) {
        logReprocessingThread.reprocessLog(logContextKey, retryLogDataList);
    }

    /**
     * Returns null for an unknown state, and doExecuteLog then drops the log with a warning.
     */
    private JSONObject makeLog(int logState, int logType, JSONObject logData) {

        switch (logState) {
            case STATE_ORIGIN:
                return makeOriginLog(logType, logData);
            case STATE_INIT:
                return makeOriginLog(logType, logData);
            case STATE_DIET:
                return makeDietLog(logType, logData);
            default:
                Log.w(TAG, "unknown log state");
                break;
        }

        return null;
    }

    // 기존로그 데이터에 공통 로그 데이터를 더해 오리진 로그데이터를 만들어 낸다.
    private JSONObject makeOriginLog(int logType, JSONObject logData) {
        // Fields of logData are layered over the common log fields, so a key present in both takes
        // logData's value.
        JSONObject result = CommonLogManager.getInstance().getCommonLogJSONCopy();

        Iterator<String> iterator = logData.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                result.put(key, logData.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            // I_GameCode is set last, so it overrides any I_GameCode in either the common fields
            // or logData.
            switch (logType) {
                // 게임로그일 경우에는 게임코드를 지정합니다.
                case TYPE_GAME_LOG:
                    result.put("I_GameCode", ConfigurationImpl.getInstance().getGameCode());
                    break;

                // 플랫폼로그일 경우는 플랫폼코드를 지정합니다.
                case TYPE_PLATFORM_LOG:
                    result.put("I_GameCode", "netmarbles");
                    break;

                default:
                    Log.w(TAG, "unknown log type");
                    // An unknown type yields null, and the log is dropped later in doExecuteLog.
                    return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    // 로그 데이터를 가공해서 디엣로그데이터를 만들어 낸다.
    private JSONObject makeDietLog(int logType, JSONObject logData) {

        // Formatted in the device's time zone with Locale.US, so the digits stay ASCII.
        String iNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US).format(Calendar.getInstance().getTime());

        // A random UUID with its hyphens removed and lowercased gives a 32-character hex key for
        // this one record.
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        String iLogKey = uuid.toLowerCase(Locale.ENGLISH);

        JSONObject result = new JSONObject();

        // Unlike makeOriginLog, no common fields are added, so the record holds only the caller's
        // keys plus the four set below.
        Iterator<String> iterator = logData.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();

            try {
                result.put(key, logData.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        }

        try {
            result.put("I_Now", iNow);
            long currentTimeMillis = Utils.getCurrentTimeMillis();
            // I_NMTimestamp and I_NMEventTime come from one reading, so they are always equal.
            result.put("I_NMTimestamp", currentTimeMillis);
            result.put("I_LogKey", iLogKey);

            result.put("I_NMEventTime", currentTimeMillis);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Every path other than a diet state with a known type returns the default key, which
     * sendLogListToServer leaves out of the request.
     */
    private String getLogContextKey(int logState, int logType) {
        switch (logState) {
            case STATE_ORIGIN:
                return DEFAULT_LOG_CONTEXT_KEY;
            case STATE_INIT:
                return DEFAULT_LOG_CONTEXT_KEY;
            case STATE_DIET:
                if (logType == TYPE_GAME_LOG) {
                    return CommonLogManager.getInstance().getGameLogContextKey();
                } else if (logType == TYPE_PLATFORM_LOG) {
                    return CommonLogManager.getInstance().getPlatformLogContextKey();
                } else {
                    Log.w(TAG, "unknown log type");
                }
                break;
            default:
                Log.w(TAG, "unknown log state");
                break;
        }

        return DEFAULT_LOG_CONTEXT_KEY;
    }

    /**
     * Wraps the single record in a one-element array; each known state takes the same path, and an
     * unknown state sends nothing.
     */
    private void doExecuteLog(int currentState, String logContextKey, JSONObject logData) {

        if (logData == null) {
            Log.w(TAG, "logData is null");
            return;
        }

        JSONArray logDataList = new JSONArray();
        logDataList.put(logData);

        switch (currentState) {
            case STATE_ORIGIN:
                sendLogListToServer(logContextKey, logDataList);
                break;
            case STATE_INIT:
                sendLogListToServer(logContextKey, logDataList);
                break;
            case STATE_DIET:
                sendLogListToServer(logContextKey, logDataList);
                break;
            default:
                Log.w(TAG, "unknown log state");
                break;
        }
    }

    /**
     * On failure the batch and its context key go to reprocessLog together, so a retried batch
     * keeps the key it was first sent with.
     */
    void sendLogListToServer(final String logContextKey, final JSONArray logDataList) {
        if (logDataList == null || logDataList.length() == 0) {
            Log.e(TAG, "logDataList is null or empty");
            return;
        }

        JSONObject requestBodyJSON = new JSONObject();

        try {

            // The envelope uses fixed values apart from the player id and the two request times;
            // the records themselves go in I_LogDes as an array.
            requestBodyJSON.put("I_LogId", 0);
            requestBodyJSON.put("I_LogDetailId", 0);
            requestBodyJSON.put("I_PCSeq", 0);

            requestBodyJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());

            requestBodyJSON.put("I_GameCode", "netmarbles");

            requestBodyJSON.put("I_ConnectIP", "0");
            // The time is formatted in local time, then the same text is parsed as UTC. Example:
            // at UTC+9 with a wall clock of 10:00, I_NMRequestTime holds the millis of 10:00 UTC,
            // nine hours after the real instant.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            String iRequestTime = dateFormat.format(Calendar.getInstance().getTime());
            requestBodyJSON.put("I_RequestTime", iRequestTime);

            requestBodyJSON.put("I_LogDes", logDataList);

            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date iRequestTimeDate;
            try {
                iRequestTimeDate = dateFormat.parse(iRequestTime);
                requestBodyJSON.put("I_NMRequestTime", iRequestTimeDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The default key is sent by leaving the field out.
            if (!logContextKey.equals(DEFAULT_LOG_CONTEXT_KEY)) {
                requestBodyJSON.put(LOG_CONTEXT_KEY, logContextKey);
            }

        } catch (JSONException e) {
            // A JSON failure here still sends whatever fields were set before it.
            e.printStackTrace();
        }

        sendLog(requestBodyJSON, new SendLogDataListener() {

            @Override
            public void onSend(boolean success, String failReason) {
                if (success) {
                    Log.d(TAG, "Send log success");
                } else {
                    Log.d(TAG, "Send log failed. add fail log");
                    // Example: a record already retried once goes back with I_RetryCount 2 and the
                    // new reason.
                    JSONArray retryLogDataList = getRetryLogDataList(logDataList, failReason);
                    reprocessLog(logContextKey, retryLogDataList);
                }
            }
        });
    }

    private void sendLog(JSONObject requestBodyJSON, final SendLogDataListener listener) {
        // A trailing slash is always appended to the configured URL.
        String logUrl = LogConfiguration.getLogUrl() + "/";

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(logUrl, "POST");
        httpAsyncTask.addHeader("Content-Encoding", "gzip");
        httpAsyncTask.addHeader("Content-type", "application/x-www-form-urlencoded");
        httpAsyncTask.setRetryCount(2);
        httpAsyncTask.setRetryMultiplier(2.0f);

        // The JSON text follows body= with no URL encoding, and the whole string is gzipped, as
        // the Content-Encoding header states.
        String requestBody = "body=" + requestBodyJSON.toString();

        Log.v(TAG, new StringBuffer().append("Request sendGameLog\nbody : ").append(requestBody).toString());
        byte[] encodedRequestBody = encodeToGZip(requestBody);
        httpAsyncTask.execute(encodedRequestBody, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String response) {
                // A successful call counts as sent unless the body is empty or RETRY. OK is
                // accepted with or without JSON quotes, and an unknown reply only logs a warning
                // and is not retried.
                if (result.isSuccess()) {
                    if (TextUtils.isEmpty(response)) {
                        listener.onSend(false, "responseNull");
                    } else {
                        if (response.equals("\"OK\"") || response.equals("OK")) {
                            listener.onSend(true, null);
                        } else if (response.equals("\"RETRY\"") || response.equals("RETRY")) {
                            listener.onSend(false, "responseRetry");
                        } else {
                            Log.w(TAG, "Unexpected result : " + response);
                            listener.onSend(true, null);
                        }
                    }
                } else {
                    // Failure reasons in order of priority: a nonzero HTTP status as text, such as
                    // "500", then code 65540 as "timeout", else "unavailableNetwork".
                    if (result.getHttpStatusCode() != 0) {
                        listener.onSend(false, Integer.toString(result.getHttpStatusCode()));
                    } else if (result.getCode() == 65540) {
                        // 타임아웃 오류 코드
                        listener.onSend(false, "timeout");
                    } else {
                        listener.onSend(false, "unavailableNetwork");
                    }
                }
            }
        });
    }

    /**
     * A null list yields an empty array, and an empty reason returns the same list unchanged.
     * Otherwise each record is rebuilt from its JSON text, so the originals are not modified.
     */
    private JSONArray getRetryLogDataList(JSONArray logDataList, String failReason) {
        if (logDataList == null) {
            return new JSONArray();
        }
        if (TextUtils.isEmpty(failReason)) {
            return logDataList;
        }
        JSONArray retryLogDataList = new JSONArray();
        for (int i = 0; i < logDataList.length(); i++) {
            try {
                JSONObject logData = logDataList.getJSONObject(i);

                JSONObject newLogData = new JSONObject(logData.toString());

                int retryCount = 1;
                if (newLogData.has("I_RetryCount")) {
                    retryCount += (Integer) newLogData.get("I_RetryCount");
                }
                newLogData.put("I_RetryCount", retryCount);
                newLogData.put("I_RetryReason", failReason);

                retryLogDataList.put(newLogData);
            } catch (JSONException e) {
                // A record that cannot be read or updated is left out of the retry list.
                e.printStackTrace();
            }
        }
        return retryLogDataList;
    }

    /**
     * Returns the compressed bytes; after a write error it returns whatever reached the buffer,
     * possibly nothing.
     */
    private byte[] encodeToGZip(String body) {
        byte[] encodedBytes = null;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        GZIPOutputStream gzipByteArrayOutputStream = null;

        try {
            gzipByteArrayOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gzipByteArrayOutputStream.write(body.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing finishes the gzip stream and writes its trailer, so the buffer is read only
            // after this block.
            if (gzipByteArrayOutputStream != null) {
                try {
                    gzipByteArrayOutputStream.close();
                } catch (IOException e) {
                    // close 실패는 무시한다.
                }
            }
        }

        encodedBytes = byteArrayOutputStream.toByteArray();
        return encodedBytes;
    }

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    /**
     * The instance is created on the first getInstance call, and class initialization creates it
     * exactly once.
     */
    private static class LogManagerHolder {
        static final LogManager instance = new LogManager();
    }

    private LogManager() {

    }

    public static LogManager getInstance() {
        return LogManagerHolder.instance;
    }
}
