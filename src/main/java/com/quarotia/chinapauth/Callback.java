/*
 * Single-method callback through which a Response is handed back.
 */
package com.quarotia.chinapauth;

public interface Callback {
	void onReceived(Response response);
}
