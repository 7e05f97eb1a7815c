package com.quarotia.billing.listener;

import com.quarotia.billing.refer.IAPResult;

/**
 * Listener that receives the result of consuming items.
 */
public interface OnConsumeItemsListener {
    /**
     * Called when consuming items has finished.
     *
     * @param result whether consuming succeeded, or the error code if it failed
     */
    public void onConsumeItems(IAPResult result);
}
