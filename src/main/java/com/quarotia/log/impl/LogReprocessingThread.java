package com.quarotia.log.impl;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logs that failed to send and, once started, sends them again under their context key
 * every RETRY_DELAY_MILLIS. A log that fails again comes back with its retry count raised.
 */
public class LogReprocessingThread extends Thread {

    static long RETRY_DELAY_MILLIS = 30000;

    private final List<Object[]> pending = new ArrayList<>();

    public LogReprocessingThread() {
        super("LogReprocessingThread");
        setDaemon(true);
    }

    public void reprocessLog(String logContextKey, JSONArray retryLogDataList) {
        synchronized (pending) {
            pending.add(new Object[]{logContextKey, retryLogDataList});
        }
    }

    /** Later calls, after another sign-in, leave the running thread as it is. */
    @Override
    public synchronized void start() {
        if (getState() == State.NEW) {
            super.start();
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(RETRY_DELAY_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            List<Object[]> logs;
            synchronized (pending) {
                logs = new ArrayList<>(pending);
                pending.clear();
            }
            for (Object[] log : logs) {
                LogManager.getInstance().sendLogListToServer((String) log[0], (JSONArray) log[1]);
            }
        }
    }
}
