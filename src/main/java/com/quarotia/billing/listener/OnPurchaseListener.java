package com.quarotia.billing.listener;

import com.quarotia.billing.Purchase;
import com.quarotia.billing.refer.IAPResult;

/**
 * Listener that receives the result of a purchase.
 */
public interface OnPurchaseListener {
    /**
     * Called when a purchase has finished.
     *
     * @param result whether the purchase succeeded, or the error code if it failed
     * @param purchase the purchased item
     */
    public void onPurchase(IAPResult result, Purchase purchase);
}
