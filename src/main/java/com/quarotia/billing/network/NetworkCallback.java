/*
 * Receives each NetworkThread result; jsonData may be null even when errorCode is 0.
 */
package com.quarotia.billing.network;

public interface NetworkCallback {
	public void onReceive(int errorCode, String jsonData);
}
