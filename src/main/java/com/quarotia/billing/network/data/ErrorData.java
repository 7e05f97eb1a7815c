/*
 * Pairs a numeric error type with a string error code.
 */
package com.quarotia.billing.network.data;

public class ErrorData {
	/** Error type */
	public int type;
	/** Error code */
	public String code;
	
	public ErrorData() {
	}

	public ErrorData(int type, String code) {
		this.type = type;
		this.code = code;
	}
}
