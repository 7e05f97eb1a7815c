/*
 * createInstance wires a listener manager (a main-looper dispatcher for listener callbacks and a
 * background dispatcher for work), an FsManagerImpl, and a ServiceConnector that carries the
 * impl's ActionCallback binder. It then gives the impl the connector, services, cleanup task and
 * error callback and queues InitTask on the background dispatcher, returning the impl when queuing
 * succeeds and null otherwise.
 */
package com.samsung.android.sdk.friends;

import android.content.Context;
import android.support.annotation.NonNull;

import com.samsung.android.sdk.friends.action.ActionCallback;
import com.samsung.android.sdk.friends.impl.CleanupTaskFactory;
import com.samsung.android.sdk.friends.impl.FsManagerImpl;
import com.samsung.android.sdk.friends.impl.InitTask;
import com.samsung.android.sdk.friends.impl.ServiceConnector;
import com.samsung.android.sdk.friends.d.BackgroundThreadHandler;
import com.samsung.android.sdk.friends.d.MainLooperHandler;
import com.samsung.android.sdk.friends.util.FsLog;
import com.samsung.android.sdk.friends.fsh.FshAccessory;

import java.util.List;

public abstract class FsManager {
  protected FsManager() {}

  public abstract void close();

  public static FsManager createInstance(@NonNull Context context, @NonNull List<String> services, @NonNull FsListener<FshAccessory> listener) {
    FsListenerManager<FshAccessory> listenerMgr = null;
    try {
      listenerMgr = new FsListenerManager<FshAccessory>(listener, MainLooperHandler.create(),
          BackgroundThreadHandler.create());
      FsManagerImpl impl = new FsManagerImpl(listenerMgr);
      ServiceConnector connector = new ServiceConnector(context, listenerMgr,
          ActionCallback.wrap(impl).asBinder());
      boolean success;

      FsLog.d("MgrFshImpl", "[start] initialize");
      // A null or empty service list is raised as NullPointerException, so the catch below
      // releases the manager and null is returned.
      if (services == null || services.isEmpty()) {
        throw new NullPointerException();
      }

      impl.connector = connector;
      impl.services = services;
      impl.listenerManager.cleanupTask = CleanupTaskFactory.create(impl);
      impl.listenerManager.errorCallback = error -> impl.handleError(error);
      // Initialisation runs later on the background thread; success only means the task was
      // queued.
      success = impl.listenerManager.postToThread(InitTask.create(impl));
      FsLog.d("MgrFshImpl", "[end] initialize " + success);

      return success ? impl : null;
      
    } catch(NullPointerException e) {
      if(listenerMgr != null) {
        listenerMgr.release();
      }
      e.printStackTrace();
    }

    return null;
  }
}
