package com.quarotia.billing;

import android.app.Activity;
import android.content.Context;

import com.quarotia.billing.listener.OnConsumeItemsListener;
import com.quarotia.billing.listener.OnGetRemainTransactionsListener;
import com.quarotia.billing.listener.OnPurchaseListener;
import com.quarotia.billing.refer.PurchaseData;
import com.quarotia.billing.refer.StoreType;

import java.util.List;

/**
 * Store-independent billing calls; each operation returns void and reports its outcome only
 * through the listener it is given.
 */
public interface IIAP {
	/**
     * IAP SDK 의 버전을 가져온다
     */
	String getIapSdkVersion();
	
	/**
	 * Tells callers which store backs this instance.
	 */
	StoreType getStoreType();
	
	/**
	 * Gets purchased items that have not been consumed yet.<br/>
	 * 구매한 아이템을 가져온다.
	 * 
	 * @param _context
	 *            Context
	 * @param _listener
	 */
	void getRemainTransactions(Context _context,
			OnGetRemainTransactionsListener _listener);

	/**
	 * Starts purchasing the given item.
	 * 
	 * @param _context
	 * @param _itemNo
	 * @param _marketId
	 * @param _listener
	 */
	void purchase(Activity _context, long _itemNo, String _marketId,
			OnPurchaseListener _listener);

	/**
	 * Starts purchasing with the given purchase data.
	 * 
	 * @param _context
	 * @param _purchaseData
	 * @param _listener
	 */
	void purchase(Activity _context, PurchaseData _purchaseData,
			OnPurchaseListener _listener);

	/**
	 * Starts purchasing the item in the given item information under the given transaction id.
	 * 
	 * @param _context
	 *            Activity
	 * @param _itemInfo
	 *            Item information JSON
	 * @param _transactionId
	 * @param _listener
	 */
	void purchase(Activity _context, String _itemInfo,
			long _transactionId, OnPurchaseListener _listener);


	/**
	 * Consumes the purchased items which are acquired using getRemainTransactions.
	 * 
	 * @param _context
	 * @param _purchases
	 * @param _listener
	 */
	void consumeItems(Context _context, List<Purchase> _purchases,
			OnConsumeItemsListener _listener);
	
}
