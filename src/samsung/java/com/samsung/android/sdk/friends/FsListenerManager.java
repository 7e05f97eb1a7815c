/*
 * Owns the listener and two dispatchers: listener callbacks are posted on listenerHandler, while
 * background work, the timeout and cleanup go to threadHandler. At most one timeout task is
 * pending; startTimeout replaces it, and cleanup and release cancel it. release clears the
 * listener and callbacks and stops both dispatchers.
 */
package com.samsung.android.sdk.friends;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.samsung.android.sdk.friends.d.Dispatcher;
import com.samsung.android.sdk.friends.e.ConnectionCallback;
import com.samsung.android.sdk.friends.util.FsLog;

public final class FsListenerManager<T> implements ConnectionCallback {
  private final Dispatcher listenerHandler;
  private final Dispatcher threadHandler;
  private Runnable timeoutTask;
  public Runnable cleanupTask;
  public ErrorCallback errorCallback;

  FsListener<T> listener;

  FsListenerManager(FsListener<T> listener, @NonNull Dispatcher listenerHandler, @NonNull Dispatcher threadHandler) {
    // A null listener throws NullPointerException, which FsManager.createInstance catches.
    if(listener == null) throw new NullPointerException();
    this.listener = listener;
    this.listenerHandler = listenerHandler;
    this.threadHandler = threadHandler;
  }

  @MainThread
  @Override
  public final void cleanup(boolean postCleanup) {
    cancelTimeout();
    // Nothing is posted when postCleanup is false, or after release has nulled cleanupTask.
    if(postCleanup && this.cleanupTask != null) {
      this.threadHandler.postTask(this.cleanupTask);
    }
  }

  private void cancelTimeout() {
    if(this.timeoutTask != null) {
      this.threadHandler.removeTask(this.timeoutTask);
      this.timeoutTask = null;
    }
  }

  @Override
  public final void startTimeout() {
    // Cancelling first restarts the window: a second call inside the 3000 ms drops the earlier
    // pending timeout.
    this.cancelTimeout();
    this.timeoutTask = this.threadHandler.postTaskDelayed(TimeoutRunnable.create(this), 3000L);
  }

  /**
   * {@link FsErrorRunnable}
   */
  public final void notifyError(@FsError int error) {
    FsLog.d("ListenerMgr", "responseOnError");
    postToListener(FsErrorRunnable.create(this, error));
  }

  /**
   * {@link AccessoryStateRunnable}
   */
  public final boolean notifyAccessoryStateChanged(T accessory, @FsState int state) {
    FsLog.d("ListenerMgr", "responseOnAccessoryStateChanged");
    return postToListener(AccessoryStateRunnable.create(this, accessory, state));
  }

  /**
   * @return {@code false} Failed to execute handler.
   */
  public final boolean postToThread(Runnable runnable) {
    // A null result from postTask counts as a failed post.
    if(this.threadHandler.postTask(runnable) == null) {
      FsLog.e("ListenerMgr", "failed to execute thread handler");
      return false;
    }
    return true;
  }

  /**
   * @return {@code false} Failed to execute listener handler.
   */
  public final boolean postToListener(Runnable runnable) {
    if(this.listenerHandler.postTask(runnable) == null) {
      FsLog.e("ListenerMgr", "failed to execute listener handler");
      return false;
    }
    return true;
  }

  public final void release() {
    // After this, cleanup posts nothing and queued AccessoryStateRunnable tasks find no listener.
    this.cancelTimeout();
    this.listener = null;
    this.errorCallback = null;
    this.cleanupTask = null;
    this.threadHandler.stop();
    this.listenerHandler.stop();
  }

  public interface ErrorCallback {
    void onError(@FsError int error);
  }
}
