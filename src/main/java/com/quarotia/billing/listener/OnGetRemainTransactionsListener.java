package com.quarotia.billing.listener;

import com.quarotia.billing.Purchase;
import com.quarotia.billing.refer.IAPResult;

import java.util.List;

/**
 * Listener that receives the remaining, not yet consumed transactions.
 */
public interface OnGetRemainTransactionsListener {
    /**
     * Called when looking up the remaining transactions has finished.
     *
     * @param result whether the lookup succeeded, or the error code if it failed
     * @param purchaseList the remaining purchases that are not consumed
     */
    public void onGetRemainTransactions(IAPResult result, List<Purchase> purchaseList);
}
