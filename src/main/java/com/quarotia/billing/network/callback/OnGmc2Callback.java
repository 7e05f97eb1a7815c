/*
 * Receives a response code and the parsed Gmc2List from a list request.
 */
package com.quarotia.billing.network.callback;

import com.quarotia.billing.refer.Gmc2List;

public interface OnGmc2Callback {
	public void onGmc2(int responseCode, Gmc2List data);
}
