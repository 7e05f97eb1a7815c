/*
 * Runs Alipay payments in two roles. Called as an IIAP, the purchase overload taking itemInfo
 * before transactionId validates its input and starts this class as an Activity with Intent
 * extras. That Activity copies the extras into static fields in onCreate, calls PayTask.payV2 on a
 * background thread and posts the result map to mHandler. The handler maps resultStatus to an
 * IAPResult, saves successful purchases through DataManager, reports through IAP.onPurchase and
 * finishes. Purchase listeners are not called, while stored purchases are listed or removed
 * through DataManager.
 */
package com.quarotia.billing.plugins.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.EnvUtils.EnvEnum;
import com.alipay.sdk.app.PayTask;
import com.quarotia.billing.DataManager;
import com.quarotia.billing.IIAP;
import com.quarotia.billing.Purchase;
import com.quarotia.billing.impl.PurchaseImpl;
import com.quarotia.billing.listener.OnConsumeItemsListener;
import com.quarotia.billing.listener.OnGetRemainTransactionsListener;
import com.quarotia.billing.listener.OnPurchaseListener;
import com.quarotia.billing.model.ItemInformation;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.refer.IAPResult;
import com.quarotia.billing.refer.IAPResult.IAPResponse;
import com.quarotia.billing.refer.PurchaseData;
import com.quarotia.billing.refer.StoreType;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class alipayIAP extends Activity implements IIAP {

	private static final String TAG = "AliPayIAP";

	/**
	 * These fields are static so that the calling IIAP instance and the launched Activity share
	 * them; onCreate overwrites all but orderInfo from the extras, and the handler reads them
	 * after payment.
	 */
	private static String applicationId;
	private static String itemInfo;
	private static String productId;
	private static long transactionId;
	private static String strTid;

	private static String orderInfo;

	/**
	 * Returning from ALiPay SDK, It mean some payment's status.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Payment call back Handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings({ "unchecked" })
		public void handleMessage(Message msg) {
			// Runs on the thread that created the Handler, the Activity's main thread, so finish
			// and the reports happen there.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Map<String, String> resultObj;
				if (msg.obj != null) {
					resultObj = (Map<String, String>) msg.obj;

					try {
						String resultStatus = resultObj.get("resultStatus");
						String result = resultObj.get("result");
						
						IAP.logIAP(TAG, "purchase result : " + result);
						
						// 9000 reports RESPONSE_OK with a saved purchase; 6001, 6002 and 8000 map
						// to cancel, exception and continue results as their logs say, and any
						// other status is PURCHASE_FAILED.
						if (resultStatus.equalsIgnoreCase("9000")) {
							// alipay.trade.app.pay response
							String trade_no = "";
							String sign = "";
							
							try {
								JSONObject obj = new JSONObject(result);
								obj = obj.optJSONObject("alipay_trade_app_pay_response");
								
								// out_trade_no replaces the transaction id, giving 0 if the key is
								// absent; if parsing throws, including when the response object is
								// missing, the id from the Intent stays and trade_no and sign
								// remain empty.
								transactionId = Long.parseLong(obj.optString("out_trade_no", "0"));
								trade_no = obj.optString("trade_no", "");
								sign = obj.optString("sign", "");
							}
							catch(Exception e) {
								e.printStackTrace();
							}
							
							PurchaseImpl purchaseImpl = new PurchaseImpl("alipay", applicationId,
									transactionId, productId, trade_no, result, sign);

							// The purchase is saved before it is reported, so it stays stored
							// through DataManager until consumeItems removes it.
							saveTransaction(purchaseImpl);
							
							IAP.onPurchase(new IAPResult(IAPResponse.RESPONSE_OK), purchaseImpl);

							alipayIAP.this.finish();
						} else if (resultStatus.equalsIgnoreCase("6001")) {
							IAP.logIAP(TAG, "User canceled");

							IAP.onPurchase(
									new IAPResult(IAPResponse.PURCHASE_CANCELD), null);
							alipayIAP.this.finish();
						} else if (resultStatus.equalsIgnoreCase("6002")) {
							IAP.logIAP(TAG, "Network error");

							IAP.onPurchase(
									new IAPResult(IAPResponse.EXCEPTION_OCCURE),
									null);
							alipayIAP.this.finish();
						} else if (resultStatus.equalsIgnoreCase("8000")) {
							IAP.logIAP(TAG, "Payment in progress");

							IAP.onPurchase(
									new IAPResult(IAPResponse.RESPONSE_CONTINUE),
									null);
							alipayIAP.this.finish();
						} else {
							IAP.logIAP(TAG, "Purchase fail : " + resultStatus);

							IAP.onPurchase(
									new IAPResult(IAPResponse.PURCHASE_FAILED), null);
							alipayIAP.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A null result map counts as a failed purchase.
					IAP.logIAP(TAG, "Result is null");

					IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_FAILED),
							null);
					alipayIAP.this.finish();
				}

				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * Checking Parameters from Intent
	 * 
	 * @param bundle
	 * @return true: Success
	 */
	private boolean checkingIntentData(Bundle bundle) {
		// getLong yields 0 for a missing key, which the check below rejects; appid and productId
		// are read but not checked.
		transactionId = bundle.getLong("transactionId");
		strTid = Long.toString(transactionId);
		itemInfo = bundle.getString("itemInfo");
		applicationId = bundle.getString("appid");
		productId = bundle.getString("productId");

		if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			return false;
		}

		if (itemInfo == null || itemInfo.length() == 0) {
			IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");
			return false;
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "alipayIAP onCreate");
		super.onCreate(savedInstanceState);

		// An empty layout serves as the content view while the payment UI runs.
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);

		// A missing bundle or a failed check reports PARAMETER_INVALIDATE and finishes without
		// paying.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			if(true == checkingIntentData(bundle))
				this.purchase(itemInfo);
			else {
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
				this.finish();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			this.finish();
		}
	}

	private void purchase(String itemInfo) {
		ItemInformation itemInformation = new ItemInformation();
		ItemInformation.AliPay aliInfo = null;
		
		try {
			// Parses itemInfo as Alipay item data, which supplies the order string; bad JSON
			// reports PARAMETER_INVALIDATE.
			aliInfo = itemInformation.new AliPay(itemInfo);
		} catch (JSONException e1) {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			this.finish();
			
			return;
		}
		
		if ((strTid != null && strTid.length() > 0)) {
			orderInfo = aliInfo.getOrderInfo();

			// Zone "dev", in any letter case, switches the SDK to its sandbox before paying.
			if(IAP.getZone().toLowerCase().equalsIgnoreCase("dev")) {
				IAP.logIAP(TAG, "Alipay SANDBOX purchase");
				EnvUtils.setEnv(EnvEnum.SANDBOX);
			}

			// 必须异步调用
			Thread payThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// payV2 returns the payment result directly, so it runs off the main thread;
					// its map goes to mHandler under SDK_PAY_FLAG.
					PayTask alipay = new PayTask(alipayIAP.this);
					Map<String, String> result = alipay.payV2(orderInfo, true);
					Message msg = new Message();

					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			});

			payThread.start();
		} else {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE),
					null);
			this.finish();
		}
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.AliPay;
	}
	
	@Override
	public void getRemainTransactions(Context context,
			OnGetRemainTransactionsListener listener) {
		// Returns all locally saved purchases and always reports RESPONSE_OK.
		final List<Purchase> purchases = DataManager
				.loadTransactions(context);
		listener.onGetRemainTransactions(new IAPResult(
				IAPResponse.RESPONSE_OK), purchases);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> items,
			OnConsumeItemsListener listener) {
		// Removes the given purchases from local storage and reports RESPONSE_OK without checking
		// the outcome.
		DataManager.removeTransactions(context, items);
		listener.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK));
	}
	
	@Override
	public void purchase(Activity activity, long transactionId, String itemInfo,
			OnPurchaseListener listener) {
		// This overload, with transactionId before itemInfo, is not supported and only reports
		// NO_SUPPORTED_API.
		IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
	}

	@Override
	public void purchase(Activity activity, final String itemInfo,
			long transactionId, final OnPurchaseListener listener) {
		IAPResult result;
		ItemInformation iteminfo;
		
		// A zero transactionId, or a null or empty itemInfo, reports PARAMETER_INVALIDATE through
		// IAP.onPurchase; listener is never called.
		if (0 == transactionId) {
			result = new IAPResult(
					IAPResponse.PARAMETER_INVALIDATE);
		} else if (itemInfo == null) {
			result = new IAPResult(
					IAPResponse.PARAMETER_INVALIDATE);
		} else if (itemInfo.length() == 0) {
			result = new IAPResult(
					IAPResponse.PARAMETER_INVALIDATE);
		} else {
			result = null;
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			try{
				// ItemInformation parses itemInfo; invalid JSON reports PARAMETER_INVALIDATE and
				// stops.
				iteminfo = new ItemInformation(itemInfo);
				applicationId = iteminfo.getApplicationId();
			} catch (JSONException e) {
				e.printStackTrace();
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
				
				return;
			}

			if(applicationId == null || applicationId.length() <= 0) {
				applicationId = iteminfo.getApplicationId();
			}
			
			strTid = Long.toString(transactionId);
			
			Log.e("AliPayIAP", "-----------------------------call activity purchase");		
			// The extras keys match those read in checkingIntentData; activity serves only as the
			// launch context, and the outcome arrives later through IAP.onPurchase.
			Intent intent = new Intent(activity, alipayIAP.class);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("itemInfo", itemInfo);
			intent.putExtra("appid", applicationId);
			intent.putExtra("productId", iteminfo.getProductId());

			activity.startActivity(intent);
		}
	}
	
	@Override
	public void purchase(Activity activity, PurchaseData purchaseData,
			OnPurchaseListener listener) {
		// Serializes purchaseData to JSON and reuses the overload that takes itemInfo first.
		this.purchase(activity, purchaseData.toJSONString(),
				purchaseData.getTransactionId(), listener);
	}
	
	private void saveTransaction(Purchase purchase) {
		// A NullPointerException while saving is printed and swallowed, so the caller still
		// reports the purchase as OK.
		Context context = getApplicationContext();

		try {
			DataManager.saveTransaction(context, purchase);
		} catch (NullPointerException exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public String getIapSdkVersion() {
		// A fixed version string, not read from the SDK.
		return "v15.6";
	}
}
