/*
 * Routes each message to the one kit registered under the given kit name. The single instance is
 * created lazily and thread-safely by the holder class.
 */
package com.quarotia.plugin;

import android.os.Bundle;

import com.quarotia.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands messages to the kits registered under their kit names.
 */
public class Transfer {

    private static final String TAG = "Transfer";

    public static class TransferMessage {
        public String action;
        public Bundle requestParams;

        public TransferMessage(String action, Bundle requestParams) {
            this.action = action;
            this.requestParams = requestParams;
        }
    }

    /**
     * Concurrent, so kits can register and be looked up from different threads; a null name
     * throws.
     */
    private final Map<String, ITransfer> kits = new ConcurrentHashMap<>();

    public void register(ITransfer kit) {
        // A later kit with the same name replaces the earlier one.
        kits.put(kit.getKitName(), kit);
    }

    /** A message for a kit that is not registered is dropped. */
    public void send(String kitName, TransferMessage transferMessage) {
        ITransfer kit = kits.get(kitName);
        if (kit == null) {
            Log.w(TAG, "no kit named " + kitName);
            return;
        }
        // onReceived runs on the sender's thread.
        kit.onReceived(transferMessage);
    }

    private static class TransferHolder {
        static final Transfer instance = new Transfer();
    }

    private Transfer() {

    }

    public static Transfer getInstance() {
        return TransferHolder.instance;
    }
}
