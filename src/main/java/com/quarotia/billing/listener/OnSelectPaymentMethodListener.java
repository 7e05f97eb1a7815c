package com.quarotia.billing.listener;

import com.quarotia.billing.refer.IAPResult;

/**
 * Listener that receives the selected payment method.
 */
public interface OnSelectPaymentMethodListener {
    /**
     * Called when selecting a payment method has finished.
     *
     * @param result whether the selection succeeded, or the error code if it failed
     * @param paymentMethodName the name of the selected payment method
     * @param paymentMethodCode the code of the selected payment method
     */
    public void onSelectPaymentMethod(IAPResult result, String paymentMethodName, String paymentMethodCode);
}
