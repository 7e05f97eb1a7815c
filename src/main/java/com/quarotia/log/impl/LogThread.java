package com.quarotia.log.impl;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the Log kit's tasks one at a time, in order. Tasks put before the session starts it (at
 * sign-in, when the log URL is known) wait in the queue.
 */
public class LogThread extends Thread {

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public void put(Runnable runnable) {
        queue.add(runnable);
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
                queue.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static class LogThreadHolder {
        static final LogThread instance = new LogThread();
    }

    private LogThread() {
        super("LogThread");
        setDaemon(true);
    }

    public static LogThread getInstance() {
        return LogThreadHolder.instance;
    }
}
