/*
 * Receives a response code and the SKU list data as a string.
 */
package com.quarotia.billing.network.callback;

public interface OnSkuListCallback {
	public void onSkuList(int responseCode, String data);
}
