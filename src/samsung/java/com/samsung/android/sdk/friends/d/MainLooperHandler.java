/*
 * Implements a Dispatcher that runs posted tasks on the main thread's looper. postTask and
 * postTaskDelayed return the runnable when it was queued and null after stop or on rejection. stop
 * only sets a flag, and removeTask cancels a queued runnable.
 */
package com.samsung.android.sdk.friends.d;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainLooperHandler extends Handler implements Dispatcher {
    private volatile boolean stopped = false;

    private MainLooperHandler() {
        super(Looper.getMainLooper());
    }

    public static MainLooperHandler create() {
        return new MainLooperHandler();
    }

    @Override
    public final void dispatchMessage(Message msg) {
        // Delegates unchanged; the override only makes the method final.
        super.dispatchMessage(msg);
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
        removeCallbacks(runnable);
    }

    @Override
    public final void stop() {
        // The main looper is not quit, so tasks already queued still run; only new posts are
        // refused.
        stopped = true;
    }
}
