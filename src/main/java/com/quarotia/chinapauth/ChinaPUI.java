package com.quarotia.chinapauth;

/**
 * Implementations decide how a Request is shown and what the int means.
 */
public interface ChinaPUI {

	/**
	 * Shows UI defined by <code>Request</code>.
	 *
	 * @param request The request intention to show UI.
	 */
	public int show(Request request);
}
