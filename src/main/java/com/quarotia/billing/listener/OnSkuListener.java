package com.quarotia.billing.listener;

import com.quarotia.billing.refer.IAPResult;
import com.quarotia.billing.refer.IAPSku;

import java.util.List;

/**
 * Listener that receives product details.
 */
public interface OnSkuListener {
    /**
     * Called when querying product details has finished.
     *
     * @param result whether the query succeeded, or the error code if it failed
     * @param skuItems the details of the queried products
     */
    public void onSkuList(IAPResult result, List<IAPSku> skuItems);
}
