/*
 * Binds to the mate agent's AgentService and exposes it through executeAction. connect binds, then
 * blocks up to 3 seconds until onServiceConnected hands the binder over through a one-slot queue.
 * A non-null service field is what counts as connected. A second onServiceConnected while
 * connected stores the new binder directly and tells the callback to re-register.
 * ServiceConnection callbacks arrive on the main thread, so a connect() called there would wait
 * out the full timeout and fail.
 */
package com.samsung.android.sdk.friends.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.sdk.friends.f.FsLog;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public abstract class ServiceConnector implements Connector {
    private final Context context;
    /**
     * Receives onConnected and onDisconnected from the binding callbacks.
     */
    final ConnectionCallback handler;
    protected final IBinder binder;
    /**
     * Holds at most one binder, passing it from the connection callback to the thread blocked in
     * connect.
     */
    final BlockingDeque<IInterface> binderQueue = new LinkedBlockingDeque<>(1);
    /**
     * Separates the first connection, which goes through the queue, from a later rebind, which
     * writes service directly.
     */
    private volatile boolean connected = false;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            boolean reRegisterCallback = false;

            if (!connected) {
                FsLog.debug("SvcConnector", "onServiceConnected");
                connected = true;

                try {
                    // Clearing first keeps put from blocking on a leftover binder.
                    binderQueue.clear();
                    binderQueue.put(IAgentService.Stub.asInterface(service));
                }
                catch (InterruptedException e) {
                    FsLog.error("SvcConnector", e);
                }
            }
            else {
                FsLog.debug("SvcConnector", "onServiceConnected reRegisterCallback");
                reRegisterCallback = true;
                ServiceConnector.this.service = IAgentService.Stub.asInterface(service);
            }

            // Called on both paths, with true only for a rebind.
            handler.onConnected(reRegisterCallback);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            FsLog.debug("SvcConnector", "onServiceDisconnected");
            // service and connected are left as they are, so isConnected stays true and the next
            // onServiceConnected takes the rebind path.
            handler.onDisconnected();
        }
    };

    /**
     * Written by connect, by the rebind path and by disconnect; isConnected tests only this field.
     */
    IInterface service;

    /**
     * Throws NullPointerException when context or binder is null; handler is not checked.
     */
    protected ServiceConnector(Context context, @NonNull ConnectionCallback handler, IBinder binder) {
        if (context != null && binder != null) {
            this.context = context;
            this.binder = binder;
            this.handler = handler;
        }
        else {
            throw new NullPointerException();
        }
    }

    @Override
    public final boolean connect() {
        if (isConnected()) {
            FsLog.warn("SvcConnector", "already connected");
            return false;
        }

        Intent i = new Intent();
        // The service is addressed by explicit package and class name.
        i.setClassName("com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.AgentService");
        if (context.bindService(i, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Returns null if no binder arrives within 3000 ms.
                service = binderQueue.poll(3000, TimeUnit.MILLISECONDS);
                if (service == null) {
                    FsLog.error("SvcConnector", "bound but binder is null");
                }
            }
            catch (InterruptedException e) {
                FsLog.error("SvcConnector", e);
            }
        }
        else {
            FsLog.warn("SvcConnector", "failed to bind service");
        }

        if (!isConnected()) {
            // Unbinding and resetting connected lets a later connect start from scratch.
            disconnect();
            FsLog.warn("SvcConnector", "not connected");
            return false;
        }

        FsLog.debug("SvcConnector", "connect() returns true");

        return true;
    }

    protected final void disconnect() {
        FsLog.debug("SvcConnector", "disconnect");
        context.unbindService(connection);
        service = null;
        connected = false;
    }

    protected final boolean isConnected() {
        if (service == null) {
            FsLog.debug("SvcConnector", "isConnected false");
            return false;
        }

        return true;
    }

    protected final Bundle executeAction(int type, Bundle inData) throws RemoteException {
        // The cast relies on the binder having come from IAgentService.Stub.asInterface.
        IAgentService svc = (IAgentService) service;
        if (svc != null) {
            return svc.executeAction(type, inData);
        }

        // Returns null when not connected, so callers must handle a null Bundle.
        return null;
    }
}
