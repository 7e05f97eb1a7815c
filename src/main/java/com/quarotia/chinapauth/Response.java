package com.quarotia.chinapauth;

import java.util.HashMap;
import java.util.Map;

/**
 * Defaults mark an unset result: code -1, message "unknown", empty data map.
 */
public class Response {
	/**
	 * The result code of request.
	 */
	public int resultCode = -1;

	/**
	 * The result message of request.
	 */
	public String resultMessage = "unknown";

	/**
	 * The result data of request.
	 */
	public Map<String, Object> resultData = new HashMap<String, Object>();
}
