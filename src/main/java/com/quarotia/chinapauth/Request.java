package com.quarotia.chinapauth;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts with action 0, an empty mutable params map and no callback.
 */
public class Request {
	/**
	 * The action of request.
	 */
	public int action = 0;

	/**
	 * Parameters of request.
	 */
	public Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * The callback to receive result of request.
	 */
	public Callback callback = null;
}
