package com.quarotia.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Behind com.quarotia.Log and the *Log classes. The send path to the log kit (Transfer "Log") is
 * the log issue's (issue 6); until then sendGameLog and sendPlatformLog hand nothing on.
 */
public class LogImpl {
    private final List<String> traceLog = new ArrayList<String>();

    private LogImpl() {
    }

    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    public void sendGameLog(int logCode, int eventIndex, String pcSeq, Map<String, Object> valueMap) {
    }

    public void sendPlatformLog(int logId, int detailId, Map<String, Object> valueMap) {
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

    public synchronized void addTraceLog(String log) {
        traceLog.add(log);
    }
}
