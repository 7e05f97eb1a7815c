package com.quarotia.log.impl;

import org.json.JSONArray;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps the logs that failed to send and, once started, sends each again RETRY_DELAY_MILLIS after
 * it came, under its context key. A log that fails again comes back with its retry count raised.
 */
public class LogReprocessingThread extends Thread {

    private static final long RETRY_DELAY_MILLIS = 30000;

    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>();

    public LogReprocessingThread() {
        super("LogReprocessingThread");
        setDaemon(true);
    }

    public void reprocessLog(String logContextKey, JSONArray retryLogDataList) {
        queue.add(new Object[]{logContextKey, retryLogDataList});
    }

    /** Later calls, at another sign-in, leave the running thread as it is. */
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
                Object[] log = queue.take();
                Thread.sleep(RETRY_DELAY_MILLIS);
                LogManager.getInstance().sendLogListToServer((String) log[0], (JSONArray) log[1]);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
