/*
 * Pairs a transaction id with its integer result code.
 */
package com.quarotia.billing.network.data;

public class Result {
	public long transactionId;
	public int result;
	
	public Result(long transactionId, int result) {
		this.transactionId = transactionId;
		this.result = result;
	}
}
