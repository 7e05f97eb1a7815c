package com.quarotia.plugin;

/**
 * A kit that takes messages through {@link Transfer}, found by its kit name.
 */
public interface ITransfer {

    void onReceived(Transfer.TransferMessage transferMessage);

    String getKitName();
}
