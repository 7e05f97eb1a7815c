// Stand-in for Samsung's accessory service and the SDK entry that binds to it,
// com.samsung.android.sdk.friends.FsManager (the device's agent app and the SDK can't be had here;
// the partial copy of the SDK kept out of the build in src/samsung shows this API). The device's
// accessories are kept here, each with the service it offers and its state; an
// open manager hears on the main thread the state of each accessory of its services, when it is
// created and at each change. setAccessoryState plays the device's side.
package com.samsung.android.sdk.friends;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.friends.fsh.FshAccessory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class FsManager {
    /** Accessory id -> {service, state}. */
    private static final Map<String, Object[]> accessories = new LinkedHashMap<String, Object[]>();
    private static final List<Client> open = new ArrayList<Client>();

    protected FsManager() {}

    public abstract void close();

    /** Null when listener or services are missing, as the SDK's own createInstance does. */
    public static synchronized FsManager createInstance(Context context, List<String> services, FsListener<FshAccessory> listener) {
        if (listener == null || services == null || services.isEmpty())
            return null;
        Client client = new Client(services, listener);
        open.add(client);
        for (Map.Entry<String, Object[]> a : accessories.entrySet())
            client.report(a.getKey(), (String) a.getValue()[0], (Integer) a.getValue()[1]);
        return client;
    }

    public static synchronized void setAccessoryState(String accessoryId, String service, int state) {
        accessories.put(accessoryId, new Object[]{service, state});
        for (Client client : open)
            client.report(accessoryId, service, state);
    }

    private static class Client extends FsManager {
        private final List<String> services;
        private volatile FsListener<FshAccessory> listener;
        private final Handler handler = new Handler(Looper.getMainLooper());

        Client(List<String> services, FsListener<FshAccessory> listener) {
            this.services = new ArrayList<String>(services);
            this.listener = listener;
        }

        void report(String accessoryId, String service, final int state) {
            if (!services.contains(service))
                return;
            final FshAccessory accessory = new FshAccessory(accessoryId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FsListener<FshAccessory> l = listener;
                    if (l != null)
                        l.onAccessoryStateChanged(accessory, state);
                }
            });
        }

        @Override
        public void close() {
            synchronized (FsManager.class) {
                open.remove(this);
            }
            listener = null;
        }
    }
}
