/*
 * Bridges calls from a Unity game to the static IAP billing API and reports each outcome back to
 * Unity as a JSON string. Each bridge method that expects a reply builds a listener and forwards
 * its arguments to the matching IAP method, parsing JSON input first where needed. When called,
 * the listener packs the result's code and message, plus any payload, into a JSONObject. It passes
 * that object to UnityPlayer.UnitySendMessage using the object and method names the caller
 * supplied. Exceptions are printed and swallowed, so a failure before the IAP call produces no
 * callback at all. getVersion replies at once; the other replies arrive whenever IAP invokes the
 * listener.
 */
package com.quarotia.billing.ext;

import android.app.Activity;

import com.quarotia.billing.Purchase;
import com.quarotia.billing.impl.Base64;
import com.quarotia.billing.impl.PurchaseImpl;
import com.quarotia.billing.listener.OnConsumeItemsListener;
import com.quarotia.billing.listener.OnCreateIAPListener;
import com.quarotia.billing.listener.OnGetRemainTransactionsListener;
import com.quarotia.billing.listener.OnPurchaseListener;
import com.quarotia.billing.listener.OnSelectPaymentMethodListener;
import com.quarotia.billing.listener.OnSkuListener;
import com.quarotia.billing.model.IItems;
import com.quarotia.billing.model.TencentItems;
import com.quarotia.billing.refer.ConsumeData;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.refer.IAPResult;
import com.quarotia.billing.refer.IAPSku;
import com.quarotia.billing.refer.PurchaseData;
import com.quarotia.billing.refer.SkuData;
import com.quarotia.billing.refer.StoreType;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Activity, but the bridge methods never use this instance; those that need an Activity
 * use the one passed in as an argument.
 */
public class NativeIAP extends Activity {

	private static final String TAG = "NativeIAP";

	// common send message structure
	private static final String RES_CODE = "code";
	/**
	 * Every reply carries at least these two fields, copied from the result's response code and
	 * message.
	 */
	private static final String RES_MSG = "msg";
	
	// getVersion send message structure
	private static final String RES_VER = "version";
	
	// getRemainTransactions send message structure
	private static final String RES_PURCHASES = "purchases";
					
	/**
	 * Field names of each purchase object in the getRemainTransactions reply; these are
	 * camel-case, unlike the upper-case sku keys further down.
	 */
	private static final String KEY_TRANACTIONID = "transactionId";
	private static final String KEY_STORE_TYPE = "storeType";
	private static final String KEY_APPID = "applicationId";
	private static final String KEY_PRODUCTID = "productId";
	private static final String KEY_ITEMID = "itemId";
	private static final String KEY_TRANACTIONID_ONMARKET = "marketTID";
	private static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";
	private static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";
	private static final String KEY_IP_ADDR = "ipaddr";
	private static final String KEY_RECEIPT = "receiptData";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_PURCHASEDATA = "purchaseData";
	private static final String KEY_PROMO_FLAG = "promoFlag";

	/**
	 * Replies with the OK code and message plus IAP.getVersion(); if a JSON put fails, the error
	 * is printed and the reply is still sent with whatever fields were already set.
	 */
	public void getVersion(final String unityObjectName, final String callBackMethodName) {

		try {

			JSONObject res_jobj = new JSONObject();

			int response = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String msg = IAPResult.IAPResponse.RESPONSE_OK.getMessage();
			String version = IAP.getVersion();

			try {
				res_jobj.put(RES_CODE, response);
				res_jobj.put(RES_MSG, msg);
				res_jobj.put(RES_VER, version);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			IAP.logIAP(TAG, "Android sendmessage : " + res_jobj.toString());
			UnityPlayer.UnitySendMessage(unityObjectName, callBackMethodName,
					res_jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes the zone string straight to IAP.setZone and sends nothing back to Unity, even on
	 * failure.
	 */
	public void setZone(String zone) {
		try {
			IAP.setZone(zone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The reply carries only code and msg; gameCode, storeType and isDebuggable go to
	 * IAP.createIAP unchanged.
	 */
	public void createIAP(Activity iActivity, String gameCode, String storeType,
			boolean isDebuggable, final String unityObjectName, final String callBackMethodName) {
		try {
			OnCreateIAPListener listener = new OnCreateIAPListener() {

				@Override
				public void onCreateIAP(IAPResult result) {

					JSONObject res_jobj = new JSONObject();
					int response = result.getResponse();
					String msg = result.getMessage();

					try {
						res_jobj.put(RES_CODE, response);
						res_jobj.put(RES_MSG, msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG, "Android sendmessage : " + res_jobj.toString());
					UnityPlayer.UnitySendMessage(unityObjectName, callBackMethodName,
							res_jobj.toString());
				}
			};
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s, %s", gameCode, storeType, unityObjectName, callBackMethodName));
			IAP.createIAP(iActivity, gameCode, storeType, isDebuggable, listener);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}
	
	

	private static final String KEY_SKU_SOURCE = "source";

	public void getRemainTransactions(final Activity iActivity,
			 final String unityObjectName, final String callBackMethodName) {

		try {

			OnGetRemainTransactionsListener listener = new OnGetRemainTransactionsListener() {

				@Override
				public void onGetRemainTransactions(IAPResult result,
						List<Purchase> purchases) {
					JSONObject res_jobj = new JSONObject();
					JSONArray purchasArry = new JSONArray();

					int response = result.getResponse();
					String msg = result.getMessage();

					// On failure, or when the list is null, the reply still carries an empty
					// purchases array, because putOpt adds any non-null value.
					if (result.isSuccess()) {
						if (null != purchases) {

							for (int k = 0; k < purchases.size(); k++) {		

								Purchase purchase = purchases.get(k);

								// Null entries are skipped, so the array can be shorter than the
								// list.
								if (null != purchase) {

									try {
										JSONObject purchaseObj = new JSONObject();
										purchaseObj
												.put(KEY_TRANACTIONID, purchase
														.getTransactionId());
										purchaseObj
										.put(KEY_STORE_TYPE, purchase
												.getStoreType());
										purchaseObj
												.put(KEY_APPID, purchase
														.getApplicationId());
										// itemId and productId both take getProductId, so Unity
										// sees the same value under two names.
										purchaseObj
												.put(KEY_ITEMID, purchase
														.getProductId());
										purchaseObj
												.put(KEY_PRODUCTID, purchase
														.getProductId());
										purchaseObj
												.put(KEY_TRANACTIONID_ONMARKET,
														purchase
																.getTransactionIdOnMarket());
										purchaseObj
												.put(KEY_CURRENCY_CODE_ONMARKET,
														purchase
																.getCurrencyCodeOnMarket());
										purchaseObj
												.put(KEY_AMOUNT_MICROS_ONMARKET,
														purchase
																.getAmountMicrosOnMarket());
										purchaseObj
												.put(KEY_IP_ADDR, purchase.getIpaddr());
										// The purchase data is Base64 encoded from its bytes in
										// the platform default charset; a null purchase data
										// throws here, and the catch below drops only this entry
										// while the rest are still sent.
										purchaseObj
												.put(KEY_PURCHASEDATA,
														Base64.encode(purchase
																.getPurchaseData()
																.getBytes()));
										purchaseObj.put(KEY_SIGNATURE,
												purchase.getSignature());
										purchaseObj.put(KEY_RECEIPT,
												purchase.getReceipt());
										purchaseObj.put(KEY_PROMO_FLAG,
												purchase.getPromoFlag());
										purchasArry.put(purchaseObj);

									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							}
						}
					}

					try {
						res_jobj.put(RES_CODE, response);
						res_jobj.put(RES_MSG, msg);
						IAP.logIAP(TAG, "getRemainTransactions : " + purchasArry.toString());

						res_jobj.putOpt(RES_PURCHASES, purchasArry);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG, "Android sendmessage : " + res_jobj.toString());
					UnityPlayer.UnitySendMessage(unityObjectName, callBackMethodName,
							res_jobj.toString());
				}
			};
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s", unityObjectName, callBackMethodName));
			IAP.getRemainTransactions(iActivity, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reply field for the completed purchase; it is added only on success.
	 */
	private static final String RES_PURCHASE = "purchase";
	public void purchase(final Activity iActivity, String pdataJson, final String unityObjectName, final String callBackMethodName) {
		
		try {
			OnPurchaseListener listener = new OnPurchaseListener() {
				@Override
				public void onPurchase(IAPResult result, Purchase purchase) {

					JSONObject res_jobj = new JSONObject();
					int response = result.getResponse();
					String msg = result.getMessage();

					try {
						res_jobj.put(RES_CODE, response);
						res_jobj.put(RES_MSG, msg);

						// The purchase is stored as a JSON string nested inside the reply rather
						// than as an object, so Unity has to parse it a second time; it is added
						// only when the result succeeds and the purchase is non-null.
						if (result.isSuccess() && null != purchase) {
							IAP.logIAP(TAG, "purchase : " + purchase.toJSONString());
							res_jobj.put(RES_PURCHASE, PurchaseImpl.getJSONObject(purchase).toString());
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG, "Android sendmessage : " + res_jobj.toString());

					UnityPlayer.UnitySendMessage(unityObjectName, callBackMethodName,
							res_jobj.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", pdataJson, unityObjectName, callBackMethodName));
			// getPurchaseData returns null for input without a server field, or when parsing fails
			// early, and that null is passed on to IAP.purchase as is.
			IAP.purchase(iActivity, getPurchaseData(pdataJson), listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * consumeDataStr is converted by ConsumeData.getObject before the call; the reply has only
	 * code and msg.
	 */
	public void consumeItems(final Activity iActivity,
			String consumeDataStr, final String unityObjectName, final String callBackMethodName) {

		try {
			OnConsumeItemsListener listener = new OnConsumeItemsListener() {

				@Override
				public void onConsumeItems(IAPResult result) {
					JSONObject res_jobj = new JSONObject();

					int response = result.getResponse();
					String msg = result.getMessage();
					try {

						res_jobj.put(RES_CODE, response);
						res_jobj.put(RES_MSG, msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG, "Android sendmessage : " + res_jobj.toString());
					UnityPlayer.UnitySendMessage(unityObjectName,
							callBackMethodName, res_jobj.toString());
				}
			};

			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", consumeDataStr, unityObjectName, callBackMethodName));

			IAP.consumeItems(iActivity, ConsumeData.getObject(consumeDataStr), listener);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private static final String RES_SKULIST = "skulist";

	public void skuList(final Activity iActivity, String skulist, final String unityObjectName, final String callBackMethodName) {

		try {
			OnSkuListener listener = new OnSkuListener() {

				@Override
				public void onSkuList(IAPResult result, List<IAPSku> skus) {
					JSONObject res_jobj = new JSONObject();
					JSONArray skulistArry = new JSONArray();

					int response = result.getResponse();
					String msg = result.getMessage();
					if (result.isSuccess()) {
						if (null != skus) {
							for (int k = 0; k < skus.size(); k++) {
								IAPSku sku = skus.get(k);

								if (null != sku) {

									try {
										JSONObject skuObj = new JSONObject();
										// Sku fields go out under upper-case keys, unlike the
										// camel-case keys used for purchases.
										skuObj.put("PRODUCT_NO", sku.getItemId());
										skuObj.put("STORE_PRODUCT_NO",
												sku.getMarketId());
										skuObj.put("AMOUNT",
												sku.getAmount());
										skuObj.put("CURRENCY_CD",
												sku.getCurrencyCd());
										skuObj.put("CURRENCY_SYMBOL",
												sku.getCurrencySymbol());
										skuObj.put("DISP_AMOUNT",
												sku.getDispAmount());

										skuObj.put("PRODUCT_NAME",
												sku.getDispName());

										skuObj.put("PRODUCT_NOTE",
												sku.getDispNote());

										skuObj.put("IMG_URL",
												sku.getImgUrl());

										skuObj.put("DISCOUNT_RATE",
												sku.getDsntRate());

										JSONArray rewardArry = new JSONArray();

										// A null reward list throws inside this try, so that sku
										// is left out of skulist while the others are still sent.
										for (IAPSku.Reward reward : sku
												.getRewards()) {

											rewardArry.put(reward
													.getJSONObject());
										}

										skuObj.put("REWARD_ITEM",
												rewardArry);

										skulistArry.put(skuObj);

									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							}
						}
					}
					try {
						res_jobj.put(RES_CODE, response);
						res_jobj.put(RES_MSG, msg);
						IAP.logIAP(TAG, "skuList : " + skulistArry.toString());
						// As with purchases, a failed result still sends an empty skulist array.
						res_jobj.putOpt(RES_SKULIST, skulistArry);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + res_jobj.toString());
					UnityPlayer.UnitySendMessage(unityObjectName,
							callBackMethodName, res_jobj.toString());
				}
			};
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", skulist, unityObjectName, callBackMethodName));
			// The skulist string is converted by SkuData.getObject before the call.
			IAP.skuList(iActivity, SkuData.getObject(skulist), listener);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void selectPaymentMethod(final Activity iActivity, String productInfo,
			final String unityObjectName, final String callBackMethodName) {

		try {
			OnSelectPaymentMethodListener listener = new OnSelectPaymentMethodListener() {
				@Override
				public void onSelectPaymentMethod(IAPResult result,
						String selectedStore, String item) {

					JSONObject res_jobj = new JSONObject();
					int response = result.getResponse();
					String msg = result.getMessage();

					try {
						res_jobj.put(RES_CODE, response);
						res_jobj.put(RES_MSG, msg);
						// selectedStore and item go in as given; JSONObject.put with a null value
						// removes the key, so a null simply leaves that field out of the reply.
						res_jobj.put(RES_STORE, selectedStore);
						res_jobj.put(RES_ITEM, item);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					IAP.logIAP(TAG, "Android sendmessage : " + res_jobj.toString());
					UnityPlayer.UnitySendMessage(unityObjectName,
							callBackMethodName, res_jobj.toString());
				}
			};
			IAP.logIAP(TAG, String.format("Android recvmessage : %s, %s, %s", productInfo, unityObjectName, callBackMethodName));
			// The productInfo string is passed to IAP.selectPaymentMethod unparsed.
			IAP.selectPaymentMethod(iActivity, productInfo, listener);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}	

	/**
	 * Keys read from the purchase request JSON and from its decoded items object.
	 */
	private static final String KEY_SERVER = "server";
	private static final String KEY_ITEMS = "items";
	private static final String KEY_CHANNEL_CODE = "channelCode";
	private static final String KEY_PF = "pf";
	private static final String KEY_PF_KEY = "pfKey";
	private static final String KEY_OPEN_ID = "openId";
	private static final String KEY_RES_ID = "resId";
	private static final String KEY_TOKEN = "token";
	
	/**
	 * Used in selectPaymentMethod above; as static constants, their place in the class does not
	 * matter.
	 */
	private static final String RES_STORE = "selectedStore";
	private static final String RES_ITEM = "item";
	  

    /**
     * Expects a JSON object whose server field is Base64 text and whose optional items field is
     * Base64-encoded JSON; platformId is read with optString, so a missing one becomes an empty
     * string.
     */
    private PurchaseData getPurchaseData(String pdataJson) {
    	
    	PurchaseData pdata = null;
    	try {
 			JSONObject json = new JSONObject(pdataJson);
 			if(json.has(KEY_SERVER)) {
 				// Decoded bytes become a string in the platform default charset.
 				byte[] serverData = Base64.decode(json.optString(KEY_SERVER));
 				String serverDataStr = new String(serverData);
 				pdata = new PurchaseData(json.optString("platformId"), serverDataStr);
 				
 				// Items are attached only when the decoded object's storeType equals the Tencent
 				// type, ignoring case; any other store type leaves pdata without items.
 				if(json.has(KEY_ITEMS)) {
 					byte[] itemsData = Base64.decode(json.optString(KEY_ITEMS));
 					String itemsStr = new String(itemsData);
 	 				JSONObject items = new JSONObject(itemsStr);
 					if(items.optString(KEY_STORE_TYPE).equalsIgnoreCase(StoreType.Tencent.getType())) 
 						pdata.setItems(getTencentItems(items));
 	 			}

     		} else {
     			// Without a server field the result is null, even if items is present.
     			pdata = null;
     		}
 		} catch (Exception e) {
             // An error after pdata was created returns pdata as built so far, without items; an
             // error before that returns null.
             e.printStackTrace();
         }
         return pdata;
    }
    
    /**
     * Copies the Tencent fields verbatim; optString gives an empty string and optInt gives 0 for
     * absent keys, so a missing field never throws here.
     */
    private IItems getTencentItems(JSONObject json) {
    	TencentItems items = new TencentItems();
		
		items.openId = json.optString(KEY_OPEN_ID);
		items.token = json.optString(KEY_TOKEN);
		items.pf = json.optString(KEY_PF);
		items.pfKey = json.optString(KEY_PF_KEY);
		items.channelCode = json.optString(KEY_CHANNEL_CODE);
		items.resId = json.optInt(KEY_RES_ID);
		
		return items;
	}

}
