/*
 * Connects a Unity game to the quarotia billing library. Each public static method posts its work
 * to Common's handler, which calls an IAP method with one of the static listener objects. Those
 * listeners report back to Unity through UnitySendMessage on "Plugin Callback Object".
 * purchasedItems_ holds the purchases from the latest purchase or remaining-transactions result.
 * processRemainTransactions groups those purchases into JSON by store type, and the consume
 * listener lists them and then sets the list to null. InitIAP and RequestSkuList each act only on
 * their first call.
 */
package com.cynovia.unityplugins;

import com.quarotia.billing.Purchase;
import com.quarotia.billing.listener.OnConsumeItemsListener;
import com.quarotia.billing.listener.OnCreateIAPListener;
import com.quarotia.billing.listener.OnGetRemainTransactionsListener;
import com.quarotia.billing.listener.OnPurchaseListener;
import com.quarotia.billing.listener.OnSelectPaymentMethodListener;
import com.quarotia.billing.listener.OnSkuListener;
import com.quarotia.billing.refer.ConsumeData;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.refer.IAPResult;
import com.quarotia.billing.refer.IAPSku;
import com.quarotia.billing.refer.PurchaseData;
import com.quarotia.billing.refer.SkuData;
import com.quarotia.billing.refer.StoreType;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginZalvovanSIAP {

    /**
     * Used only to build the SkuData in RequestSkuList.
     */
    public static final StoreType CURRENT_BILLING_STORE_TYPE = StoreType.OfficialCn;

    /**
     * Set by Purchase before IAP.purchase runs. The failure branch of purchaseListener reads its
     * transaction id.
     */
    private static PurchaseData m_purchaseData;
    /**
     * One-shot guard. InitIAP sets it before creation has even run, and nothing in this class
     * clears it.
     */
    private static boolean m_isInit = false;
	/**
	 * Same one-shot guard for RequestSkuList; it also stays set whether or not the SKU request
	 * succeeded.
	 */
	private static boolean m_isSkuListRequested = false;
	/**
	 * Replaced on each successful purchase or remaining-transactions result, and set to null after
	 * a successful consume. Consume refuses to run while it is null.
	 */
	private static List<Purchase> purchasedItems_ = new ArrayList<Purchase>();
	/**
	 * Passed as the store type string to IAP.createIAP.
	 */
	private static String mStoreType = "officialcn";
	/**
	 * This value and WECHATPAY are matched against Purchase.getStoreType() and reused as the JSON
	 * keys that Unity receives.
	 */
	private static String ALIPAY = "alipay";
	private static String WECHATPAY = "wechatpay";
	
    static {
        Log.Print("[IAPSDK] Created");
        // Registers the class with Common's activity handlers when it is first loaded.
        Common.addActivityHandler(UnityPluginZalvovanSIAP.class);
    }

    public static void onDestroy() {}

	private static OnGetRemainTransactionsListener remainListener = new OnGetRemainTransactionsListener() {
		@Override
		public void onGetRemainTransactions(IAPResult result, List<Purchase> purchaselist) {
			// The list is replaced with this result. processRemainTransactions sends
			// OnGetRemainTransactions for a list; with none Unity gets it empty.
			if (result.isSuccess() == true) {
				purchasedItems_ = null;
				purchasedItems_ = new ArrayList<Purchase>();
				
				if (purchaselist != null) {
					purchasedItems_.addAll(purchaselist);
                    Log.Print("[IAPSDK] GetRemainTransactions Ok : Count=" + purchasedItems_.size());
                    // false makes processRemainTransactions answer with OnGetRemainTransactions
                    // rather than OnPurchase.
                    processRemainTransactions(false);
				}
				else {
					Log.Print("[IAPSDK] GetRemainTransactions Ok : Count=0");
					UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
				}
			}
			else {
                Log.Print("[IAPSDK] GetRemainTransactions Fail");
	            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
			}
		}
	};
	
	private static OnCreateIAPListener createIAPListener = new OnCreateIAPListener() {
		@Override
		public void onCreateIAP(IAPResult value) {

            // A failure is only logged and Unity gets no message. Because m_isInit is already
            // true, InitIAP will not retry.
            if(value.isSuccess()==false) {
                Log.Print("[IAPSDK] Create IAP Fail");
                return;
            }
		}
	};

	private static OnSkuListener skuListener = new OnSkuListener() {
		@Override
		public void onSkuList(IAPResult result, List<IAPSku> skuList) {
			// A failure or a null list sends no OnGetProducts, and the set flag makes later
			// RequestSkuList calls return early.
			if (result.isSuccess() == true) {
				if (skuList != null) {
                    JSONArray jsonArray = new JSONArray();
                    
					for (int i = 0; i < skuList.size(); i++) {
						IAPSku sku = skuList.get(i);

                        JSONObject skuObject = new JSONObject();

                        // A SKU whose put throws is logged and left out, because jsonArray.put is
                        // inside the same try; the other SKUs are still sent.
                        try
                        {
                            skuObject.put("itemid", sku.getItemId());
                            skuObject.put("localcurrency", sku.getCurrencyCd());
                            skuObject.put("price", sku.getAmount());
                            skuObject.put("formattedPrice", sku.getDispAmount());
                            
                            jsonArray.put(skuObject);
                        }
                        catch(JSONException e)
                        {
                             Log.PrintError(e.toString());
                        }
					}
					
                    Log.Print("[IAPSDK] RequestSkuList Ok");
				    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetProducts", jsonArray.toString());
				}
			}
		}	
	};

	private static OnSelectPaymentMethodListener selectPaymentMethodListener = new OnSelectPaymentMethodListener() {
		@Override
		public void onSelectPaymentMethod(IAPResult result, String paymentMethodName, String paymentMethodCode) {
			if (result.isSuccess() == true) {
				// Only the method name reaches Unity; paymentMethodCode is dropped.
				UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectPaymentMethod", paymentMethodName);
			}
			else {
				UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectPaymentMethodFail", "");
			}
		}
	};

	private static OnPurchaseListener purchaseListener = new OnPurchaseListener() {
        @Override
        public void onPurchase(IAPResult result, Purchase purchase) {
            if (result.isSuccess() == true) {
    			// A successful purchase discards any earlier remaining transactions, so the list
    			// holds only this purchase.
    			purchasedItems_ = null;
    			purchasedItems_ = new ArrayList<Purchase>();
    			
    			if (purchase != null) {
    				purchasedItems_.add(purchase);
    			}
    			// true routes the grouped JSON to OnPurchase. With a null purchase the list is
    			// empty, so Unity instead gets OnGetRemainTransactions with an empty string.
    			processRemainTransactions(true);
				Log.Print("[IAPSDK] Purchase Ok");
            }
            else {
				// The payload is, for example, {"transactionId":...,"error":...}. If put throws, a
				// partial object is still sent.
				JSONObject errorObject = new JSONObject();
				
				try {
					errorObject.put("transactionId", m_purchaseData.getTransactionId());
					errorObject.put("error", result.getResponse());
				}
				catch(JSONException e) {
				}

				Log.Print("[IAPSDK] Purchase Fail :" + result.getMessage());
            	UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", errorObject.toString());
            }
        }
	};

	private static OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {
		@Override
		public void onConsumeItems(IAPResult result) {
			if (result.isSuccess() == true) {
				// The reply lists every purchase currently held, whatever param named in Consume.
				JSONArray arrayObject = new JSONArray();
				
				for (int i = 0; i < purchasedItems_.size(); i++) {
					JSONObject obj = new JSONObject();

					Purchase p = purchasedItems_.get(i);
					try {
						// The id goes to Unity as a decimal string, so 12345 becomes "12345".
						obj.put("transactionId", Long.toString(p.getTransactionId()));
					}
					catch(JSONException e) {
					}
					arrayObject.put(obj);
				}

				Log.Print("[IAPSDK] Consume Ok");
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", arrayObject.toString());
				// Nulling the list makes any later Consume stop at its null check until a new
				// purchase or remaining-transactions result refills it.
				purchasedItems_ = null;
			}
			else {
				Log.Print("[IAPSDK] Consume Fail");
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", "");
			}
		}
	};
	
	public static void AntiFraud(String serverResponse) {
	}

    public static void InitIAP(final boolean debugmode) {
        if (m_isInit == true) {
            return;
        }

		m_isInit = true;
        Log.Print("[IAPSDK] InitIAP");

		// The SDK call runs on Common's handler thread rather than the thread Unity called from.
		Common.getHandler().post(new Runnable() {
			@Override
			public void run() {
            	IAP.createIAP(UnityPlayer.currentActivity, "YOUR_GAME_CODE", mStoreType, debugmode, createIAPListener);
			}
		});
	}

	public static void IAPSetZone(final String zone) {
        Log.Print("[IAPSDK] SetZone"+zone);

		Common.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// An exception from setZone is only logged; Unity gets no callback.
					IAP.setZone(zone);
				} catch (Exception e) {
					Log.PrintError(e.toString());
				}
			}
		});
	}

    public static void RequestSkuList(final String platform_id) {
        if (m_isSkuListRequested == true) {
            return;
        }

		m_isSkuListRequested = true;
        Log.Print("[IAPSDK] RequestSkuList");
		Common.getHandler().post(new Runnable() {
			@Override
			public void run() {
                // platform_id goes straight into the SKU request along with the store type string.
                SkuData skuData = new SkuData(CURRENT_BILLING_STORE_TYPE.getType(), "YOUR_GAME_CODE", platform_id);
                IAP.skuList(UnityPlayer.currentActivity, skuData, skuListener);
			}
		});
	}
	
	public static void GetRemainTransactions() {
		Common.getHandler().post(new Runnable() {
			@Override
			public void run() {
				Log.Print("[IAPSDK] GetRemainTransactions");
				// An exception here is swallowed, so Unity receives no OnGetRemainTransactions for
				// this call.
				try {
					IAP.getRemainTransactions(UnityPlayer.currentActivity, remainListener);
				}
				catch (Exception e) {
				}
			}
		});
	}
    
	public static void SelectPaymentMethod(final String itemId) {
		Common.getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					// The zone is read only for the log line.
					String zone = IAP.getZone();

                    Log.Print("[IAPSDK] SelectPaymentMethod zone : " + zone + " itemId : " + itemId);
                    
					IAP.selectPaymentMethod(UnityPlayer.currentActivity, itemId, selectPaymentMethodListener);
				}
				catch(Exception e) {
	                // An exception is reported to Unity the same way as a listener failure.
	                Log.Print("[IAPSDK] SelectPaymentMethod Exception :" + e.toString());
					UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectPaymentMethodFail", "");
				}
			}
		});
	}
    
	public static void Purchase(final String platform_id, final String serverResponse) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {

				try {
					// serverResponse must be a JSON object with a "desc" key. For {"desc":"abc"}
					// the purchase data is built from platform_id and "abc". Bad JSON or a missing
					// key throws here.
					JSONObject obj = new JSONObject(serverResponse);

					Object value = obj.get("desc");
		        	m_purchaseData = new PurchaseData(platform_id, value.toString());

	                Log.Print("[IAPSDK] Purchase : " + m_purchaseData.toJSONString() );
	                
	                IAP.purchase(UnityPlayer.currentActivity, m_purchaseData, purchaseListener);
				}
				catch (Exception e) {
	                Log.Print("[IAPSDK] Purchase Exception :" + e.toString());
	                // Unlike the listener's failure, which sends a JSON object, this path sends an
	                // empty string.
	                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchaseFailed", "");
					return;
				}
            }
        });
	}
	/**
	 * Linear search that returns the first held purchase with this transaction id, or null when
	 * none matches.
	 */
	private static Purchase findPurchaseData(long transactionId) {
		for (int i = 0; i < purchasedItems_.size(); i++) {
			Purchase p = purchasedItems_.get(i);
			if (p.getTransactionId() == transactionId) {
				return p;
			}
		}
		
		return null;
	}
	
	public static void Consume(final String param, final boolean consume) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {

				if (purchasedItems_ == null) {
	                Log.Print("[IAPSDK] Consume Fail : purchasedItems null");
					return;
				}

		        try {
                    // param is passed unparsed to ConsumeData together with the consume flag; the
                    // log shows how many entries ConsumeData produced from it.
                    ConsumeData consumeData = new ConsumeData(consume, param);
					
					Log.Print("[IAPSDK] Consume : size("+ consumeData.getConsumeData().size() +") param:"+param);
                    IAP.consumeItems(UnityPlayer.currentActivity, consumeData, consumeListener);
                }
				catch (Exception e) {
                    Log.Print("[IAPSDK] Consume Exception :" + e.toString());
                    // An exception gets the same empty-string OnConsume that a listener failure
                    // sends.
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConsume", "");
					return;
				}
            }
        });
	}

	/**
	 * Groups held purchases by store type. For example, alipay A and B plus wechatpay C give
	 * {"alipay":"[A,B]","wechatpay":"[C]"}. Purchases of any other store type are dropped, so a
	 * list holding only those still sends {}.
	 */
	private static void processRemainTransactions(boolean trigger) {
		if (purchasedItems_.isEmpty() == true) {
     		Log.Print("[IAPSDK] Send Transaction Empty");
            // An empty list always answers with OnGetRemainTransactions and an empty string, even
            // when trigger is true.
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", "");
            return;
		}
		
		String alipay = "";
		String wechatpay = "";
		
		for (int i = 0; i < purchasedItems_.size(); i++) {
			Purchase p = purchasedItems_.get(i);
			
			if(p.getStoreType().equals(ALIPAY)) {
				if (alipay.length() > 0) {
					alipay += ",";
				}
				alipay += p.toJSONString();
			}
			else if(p.getStoreType().equals(WECHATPAY)) {
				if (wechatpay.length() > 0) {
					wechatpay += ",";
				}
				wechatpay += p.toJSONString();
			}
		}
		
		if (alipay.isEmpty() == false) {
			alipay = "["+alipay+"]";
		}
		if (wechatpay.isEmpty() == false) {
			wechatpay = "["+wechatpay+"]";
		}

		JSONObject object = new JSONObject();

		try {
			if (alipay.isEmpty() == false) {
				// The value is put as a String, so Unity receives the array as escaped text inside
				// the JSON and must parse it a second time.
				object.put(ALIPAY, alipay);
			}
			
			if (wechatpay.isEmpty() == false) {
				object.put(WECHATPAY, wechatpay);
			}
		}
		catch(JSONException e) {
            e.printStackTrace();
		}

		Log.Print("[IAPSDK] Send Transaction :" + object.toString());

		if (trigger == true) {
        	UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPurchase", object.toString());
		}
		else {
    		UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetRemainTransactions", object.toString());
		}
	}
}
