/*
 * Implements a Dispatcher that runs posted tasks on its own background-priority HandlerThread,
 * which create starts before wrapping its looper. The post methods return the runnable when it was
 * queued, and null when the dispatcher is stopped or the handler rejects it. stop quits the thread
 * safely and then refuses further posts.
 */
package com.samsung.android.sdk.friends.d;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.NonNull;

public final class BackgroundThreadHandler extends Handler implements Dispatcher {
    private final HandlerThread thread;
    private volatile boolean stopped = false;
    private BackgroundThreadHandler(@NonNull HandlerThread thread) {
        // The looper exists because create starts the thread before this constructor runs.
        super(thread.getLooper());
        this.thread = thread;
    }

    public static Dispatcher create() {
        HandlerThread ht = new HandlerThread("ThreadHandler", Process.THREAD_PRIORITY_BACKGROUND);
        ht.start();
        return new BackgroundThreadHandler(ht);
    }

    @Override
    public final void stop() {
        // quitSafely still delivers messages already due and drops later delayed ones. A post that
        // races in before stopped is set fails at post() and returns null.
        thread.quitSafely();
        stopped = true;
    }

    @Override
    public final Runnable postTask(Runnable runnable) {
        if (stopped) {
            return null;
        }
        if (post(runnable)) return runnable;
        return null;
    }

    @Override
    public final Runnable postTaskDelayed(Runnable runnable, long delayed) {
        if (stopped) {
            return null;
        }
        if (postDelayed(runnable, delayed)) return runnable;
        return null;
    }

    @Override
    public final void removeTask(Runnable runnable) {
        // This still works after stop, since it only removes queued callbacks.
        removeCallbacks(runnable);
    }
}
