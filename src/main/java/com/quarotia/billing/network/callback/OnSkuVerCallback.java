/*
 * Receives a response code and the version data as a string.
 */
package com.quarotia.billing.network.callback;

public interface OnSkuVerCallback {
	public void onVersion(int responseCode, String data);
}
