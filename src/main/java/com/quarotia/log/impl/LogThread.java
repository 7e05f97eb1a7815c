package com.quarotia.log.impl;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the Log kit's tasks one at a time, in order, while a player is signed in: the session
 * turns sending on at sign-in and off at other statuses, and tasks put meanwhile wait their turn.
 */
public class LogThread extends Thread {

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private boolean sending;

    public void put(Runnable runnable) {
        queue.add(runnable);
    }

    synchronized void setSending(boolean sending) {
        this.sending = sending;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            try {
                Runnable runnable = queue.take();
                synchronized (this) {
                    while (!sending) {
                        wait();
                    }
                }
                runnable.run();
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
        start();
    }

    public static LogThread getInstance() {
        return LogThreadHolder.instance;
    }
}
