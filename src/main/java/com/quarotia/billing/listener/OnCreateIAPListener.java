package com.quarotia.billing.listener;

import com.quarotia.billing.refer.IAPResult;

/**
 * Listener that receives the result of creating the IAP.
 */
public interface OnCreateIAPListener{
    /**
     * Called when creating the IAP has finished.
     *
     * @param result whether creation succeeded, or the error code if it failed
     */
	public void onCreateIAP(IAPResult result);
}
