/*
 * Describes one purchase transaction: a local transaction id that can be reassigned, store and
 * market details, receipt data, and a JSON form of the whole record.
 */
package com.quarotia.billing;

public interface Purchase {

	long getTransactionId();
	
	void setTransactionId(long transactionId);

	String getStoreType();

	String getApplicationId();

	String getProductId();

	String getTransactionIdOnMarket();

	String getAmountMicrosOnMarket();

	String getCurrencyCodeOnMarket();

	String getIpaddr();

	String getPurchaseData();

	String getSignature();

	String getReceipt();

	String getPromoFlag();

	String toJSONString();
}
