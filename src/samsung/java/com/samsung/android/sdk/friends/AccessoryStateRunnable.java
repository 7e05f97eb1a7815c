/*
 * Delivers one accessory state change to the listener held by an FsListenerManager; create builds
 * it, and notifyAccessoryStateChanged posts it on the listener dispatcher. When logging is on, the
 * accessory id is read for the start log line, and an end line follows the callback.
 */
package com.samsung.android.sdk.friends;

import com.samsung.android.sdk.friends.accessory.AccessoryIdException;
import com.samsung.android.sdk.friends.accessory.IdentifiedAccessory;
import com.samsung.android.sdk.friends.util.FsLog;
import com.samsung.android.sdk.friends.fsh.FshAccessory;

final class AccessoryStateRunnable implements Runnable {
  private final FsListenerManager manager;
  private final Object target;
  private final int state;

  @Override
  public final void run() {
    final FsListenerManager mgr = this.manager;
    final Object accessory = this.target;
    final int state = this.state;

    // The listener is read when the task runs, not when it is posted, so after release has cleared
    // it the task does nothing.
    if(mgr.listener != null) {
      final boolean loggable = FsLog.isLoggable();
      if(loggable) {
        String id = null;
        if(accessory instanceof FshAccessory) {
          id = ((FshAccessory) accessory).getAccessoryId();
        } else if(accessory instanceof IdentifiedAccessory) {
          try {
            // An AccessoryIdException leaves id null, which only affects the log line.
            id = ((IdentifiedAccessory) accessory).getAccessoryId();
          } catch(AccessoryIdException e) {
          }
        }
        FsLog.d("ListenerMgr", "[start] FsListener.onAccessoryStateChanged(accessory:%s, state:0x%x)", id, state);
      }
      ((FsListener) mgr.listener).onAccessoryStateChanged(accessory, state);
      if(loggable) FsLog.d("ListenerMgr", "[end] FsListener.onAccessoryStateChanged()");
    }
  }

  private AccessoryStateRunnable(FsListenerManager mgr, Object accessory, int state) {
    this.manager = mgr;
    this.target = accessory;
    this.state = state;
  }

  public static Runnable create(FsListenerManager mgr, Object accessory, int state) {
    return new AccessoryStateRunnable(mgr, accessory, state);
  }
}
