package com.quarotia.core;

import android.os.Bundle;

import com.quarotia.plugin.Transfer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Behind com.quarotia.Log and the *Log classes: hands each log to the kit "Log" (Transfer) as
 * "logDataJSON", with I_LogId, I_LogDetailId, the values under I_LogDes and a game log's I_PCSeq.
 */
public class LogImpl {
    private static final String KIT_NAME = "Log";
    private static final String ACTION_SEND_GAME_LOG = "log/send/game";
    private static final String ACTION_SEND_PLATFORM_LOG = "log/send/platform";

    private LogImpl() {
    }

    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    public void sendGameLog(int logCode, int eventIndex, String pcSeq, Map<String, Object> valueMap) {
        send(ACTION_SEND_GAME_LOG, logCode, eventIndex, pcSeq, valueMap);
    }

    public void sendPlatformLog(int logId, int detailId, Map<String, Object> valueMap) {
        send(ACTION_SEND_PLATFORM_LOG, logId, detailId, null, valueMap);
    }

    private void send(String action, int logId, int detailId, String pcSeq, Map<String, Object> valueMap) {
        JSONObject logData = new JSONObject();
        try {
            logData.put("I_LogId", logId);
            logData.put("I_LogDetailId", detailId);
            logData.putOpt("I_PCSeq", pcSeq);
            logData.put("I_LogDes", new JSONObject(valueMap == null ? new HashMap<String, Object>() : valueMap));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("logDataJSON", logData.toString());
        Transfer.getInstance().send(KIT_NAME, new Transfer.TransferMessage(action, bundle));
    }

    /** " (Class.method:line)" of the code that called com.quarotia.Log. */
    public String getCallingClassInfo() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getClassName().equals("com.quarotia.Log") && i + 1 < stack.length
                    && !stack[i + 1].getClassName().equals("com.quarotia.Log")) {
                StackTraceElement caller = stack[i + 1];
                return " (" + caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber() + ")";
            }
        }
        return "";
    }

    /** Log hands on each API call while useTraceLog is on; nothing in this SDK reads a trace. */
    public void addTraceLog(String log) {
    }
}
