/*
 * Parses and builds the JSON strings that carry purchase parameters for several payment channels,
 * using the key names in ItemKeys and the org.json library. The outer class holds an application
 * id and a product id. Each nested class is a non-static inner class, so it must be created from
 * an existing ItemInformation, as in info.new AliPay(json). Each JSON-taking constructor parses
 * the string once, copies selected keys into fields through its setters, and fills defaults where
 * a key is absent. Most nested classes also offer toJSONString to write their fields back out.
 */
package com.quarotia.billing.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInformation {

	/**
	 * Both ids start as empty strings, so the getters return "" rather than null when nothing set
	 * them. WeChatPay also stores its product id here.
	 */
	private String applicationId = "";
	private String productId = "";

	public ItemInformation() {
	}
	
	/**
	 * Absent keys leave the empty-string defaults in place. Malformed input makes the JSONObject
	 * constructor throw JSONException before any field changes.
	 */
	public ItemInformation(String jsonStr) throws JSONException {

		JSONObject json = new JSONObject(jsonStr);

		if (json.has(ItemKeys.APP_ID))
			setApplicationId(json.optString(ItemKeys.APP_ID));
		
		if (json.has(ItemKeys.PRODUCT_ID))
			setProductId(json.optString(ItemKeys.PRODUCT_ID));
	}

	/**
	 * Only productId is written. Parsing this output back gives an object whose applicationId
	 * stays "".
	 */
	public String toJSONString() throws JSONException {

		JSONObject json = new JSONObject();

		json.put(ItemKeys.PRODUCT_ID, productId);

		return json.toString();
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	
	
	/**
	 * 银联支付封装类
	 */
	public class UnionPay {

		private String orderInfo;
		private String spId;
		private String sysProvider;

		/**
		 * orderInfo is always assigned and becomes "" when its key is missing, because optString
		 * defaults to empty. spId and sysProvider are reset to "" first and replaced only when
		 * their keys exist.
		 */
		public UnionPay(String jsonStr) throws JSONException {
			this.spId = "";
			this.sysProvider = "";

			JSONObject json = new JSONObject(jsonStr);

			setOrderInfo(json.optString(ItemKeys.ORDER_INFO));

			if (json.has(ItemKeys.SP_ID))
				setSpId(json.optString(ItemKeys.SP_ID));

			if (json.has(ItemKeys.SYS_PROVIDER))
				setSysProvider(json.optString(ItemKeys.SYS_PROVIDER));
		}

		/**
		 * All three keys are written every time. An object parsed from {"orderInfo":"x"} therefore
		 * serializes with empty spId and sysProvider.
		 */
		public String toJSONString() throws JSONException {

			JSONObject json = new JSONObject();
			json.put(ItemKeys.ORDER_INFO, orderInfo);
			json.put(ItemKeys.SYS_PROVIDER, sysProvider);
			json.put(ItemKeys.SP_ID, spId);

			return json.toString();
		}

		public void setOrderInfo(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		public void setSpId(String spId) {
			this.spId = spId;
		}

		public void setSysProvider(String sysProvider) {
			this.sysProvider = sysProvider;
		}

		public String getOrderInfo() {
			return orderInfo;
		}

		public String getSpId() {
			return spId;
		}

		public String getSysProvider() {
			return sysProvider;
		}
	}
	
	/**
	 * 微信支付封装类
	 */
	public class WeChatPay {

		private String applicationId;
		private String partnerId;
		private String prepayId;
		private String nonceStr;
		private String timestamp;
		private String sign;
		private String packageValue;

		/**
		 * Every field except packageValue is read with optString, so missing keys become "" rather
		 * than null. setProductId resolves to the enclosing ItemInformation's setter, because this
		 * class declares no productId of its own. packageValue falls back to the fixed text
		 * Sign=WXPay when the key is absent.
		 */
		public WeChatPay(String jsonStr)
				throws JSONException {
			JSONObject json = new JSONObject(jsonStr);

			setApplicationId(json.optString(ItemKeys.APP_ID));
			setPartnerId(json.optString(ItemKeys.PARTNER_ID));
			setProductId(json.optString(ItemKeys.PRODUCT_ID));
			setPrepayId(json.optString(ItemKeys.PREPAY_ID));
			setNonceStr(json.optString(ItemKeys.NONCE_STR));
			setTimestamp(json.optString(ItemKeys.TIMESTAMP));
			setSign(json.optString(ItemKeys.SIGN));
			if (json.has(ItemKeys.PACKAGE_VALUE))
				setPackageValue(json.optString(ItemKeys.PACKAGE_VALUE));
			else
				setPackageValue("Sign=WXPay");
		}

		/**
		 * productId is taken from the enclosing object. packageValue is not written, so parsing
		 * this output again sets it to Sign=WXPay.
		 */
		public String toJSONString() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(ItemKeys.APP_ID, applicationId);
			json.put(ItemKeys.PARTNER_ID, partnerId);
			json.put(ItemKeys.PRODUCT_ID, productId);
			json.put(ItemKeys.PREPAY_ID, prepayId);
			json.put(ItemKeys.NONCE_STR, nonceStr);
			json.put(ItemKeys.TIMESTAMP, timestamp);
			json.put(ItemKeys.SIGN, sign);

			return json.toString();
		}

		public void setApplicationId(String applicationId) {
			this.applicationId = applicationId;
		}

		public void setPartnerId(String partnerId) {
			this.partnerId = partnerId;
		}

		public void setPrepayId(String prepayId) {
			this.prepayId = prepayId;
		}

		public void setNonceStr(String nonceStr) {
			this.nonceStr = nonceStr;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

		public void setPackageValue(String packageValue) {
			this.packageValue = packageValue;
		}

		public String getApplicationId() {
			return applicationId;
		}

		public String getPartnerId() {
			return partnerId;
		}

		public String getPrepayId() {
			return prepayId;
		}

		public String getNonceStr() {
			return nonceStr;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public String getSign() {
			return sign;
		}

		public String getPackageValue() {
			return packageValue;
		}
	}

	/**
	 * 点券充值封装类
	 */
	public class Ljsdk {

		/**
		 * amount and point are read with optInt, so a missing or non-numeric value becomes 0.
		 */
		private int amount;
		/**
		 * This field shadows the enclosing ItemInformation.productId; inside this class the name
		 * refers only to this field.
		 */
		private String productId;
		/**	点券(物品)名称 **/
		private String productName;
		/**	点券数量  **/
		private int point;
		private String urlInfo;
		/**	充值点券名称  **/
		private String chargePointName;

		public Ljsdk() {
			
		}
		
		/**
		 * productName is URL-decoded as UTF-8, which turns %XX escapes and + into characters. For
		 * example, "Gold%20Coin" becomes "Gold Coin". A malformed escape makes decode throw
		 * IllegalArgumentException.
		 */
		public Ljsdk(String jsonString)
				throws JSONException, UnsupportedEncodingException {
			JSONObject json = new JSONObject(jsonString);

			setAmount(json.optInt(ItemKeys.AMOUNT));
			setProductName(URLDecoder.decode(json.optString(ItemKeys.PRODUCT_NAME), "UTF-8"));
			setPoint(json.optInt(ItemKeys.POINT));
			setUrlInfo(json.optString(ItemKeys.URL_INFO));
			// The point is read a second time as text for the prefix, so the prefix keeps the JSON
			// text rather than the int. For example, {"point":100,"productName":"Gold%20Coin"}
			// gives chargePointName "100Gold Coin", and {"point":"12abc"} gives point 0 but prefix
			// "12abc". With point missing, the result is just the name.
			final String point = json.optString(ItemKeys.POINT);
			final String pdtName = URLDecoder.decode(json.optString(ItemKeys.PRODUCT_NAME), "UTF-8");
			setChargePointName(point + pdtName);
			setProductId(json.optString(ItemKeys.PRODUCT_ID));

		}

		/**
		 * chargePointName is written as stored. The constructor never reads this key and rebuilds
		 * the value from point and productName instead.
		 */
		public String toJSONString() throws JSONException {

			JSONObject json = new JSONObject();

			json.put(ItemKeys.AMOUNT, amount);
			json.put(ItemKeys.PRODUCT_NAME, productName);
			json.put(ItemKeys.POINT, point);
			json.put(ItemKeys.URL_INFO, urlInfo);
			json.put(ItemKeys.CHARGE_POINT_NAME, chargePointName);
			json.put(ItemKeys.PRODUCT_ID, productId);

			return json.toString();
		}

		public String getProductId() {
			return productId;
		}
		
		public void setProductId(String productId) {
			this.productId = productId;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public int getPoint() {
			return point;
		}

		public void setPoint(int point) {
			this.point = point;
		}

		public String getUrlInfo() {
			return urlInfo;
		}

		public void setUrlInfo(String urlInfo) {
			this.urlInfo = urlInfo;
		}

		public String getChargePointName() {
			return chargePointName;
		}

		public void setChargePointName(String chargePointName) {
			this.chargePointName = chargePointName;
		}
	}

	/**
	 * This class holds the order fields for an Alipay request. It has no toJSONString, so its
	 * values are read only through its getters.
	 */
	public class AliPay {
		private String orderInfo;
		private String sign;
		private String signType;
		
		/**
		 * This flag is set true only when the parsed JSON contains sellerId; otherwise sellerId
		 * stays null.
		 */
		private boolean isSellerId;
		
		private String sellerId;

		/**
		 * applicationId and productId shadow the enclosing object's fields of the same names.
		 */
		private String applicationId;
		private String productId;

		private String productName;
		private int amount;
		private String notifyUrl;

		/**
		 * signType is set to RSA before parsing and replaced only when signType is present.
		 * notifyUrl is read from the urlInfo key, not from notifyUrl. amount uses optInt, so a
		 * missing or non-numeric value gives 0, and each string field becomes "" when missing.
		 */
		public AliPay(String jsonString) throws JSONException {
			this.signType = "RSA";
			this.isSellerId = false;
			
			JSONObject json = new JSONObject(jsonString);

			if (json.has(ItemKeys.SELLER_ID)) {
				isSellerId = true;
				setSellerId(json.optString(ItemKeys.SELLER_ID));
			}
					
			setApplicationId(json.optString(ItemKeys.APP_ID));
			setProductId(json.optString(ItemKeys.PRODUCT_ID));
			setAmount(json.optInt(ItemKeys.AMOUNT));
			setNotifyUrl(json.optString(ItemKeys.URL_INFO));
			setProductName(json.optString(ItemKeys.PRODUCT_NAME));
			setSign(json.optString(ItemKeys.SIGN));
			setOrderInfo(json.optString(ItemKeys.ORDER_INFO));
			if (json.has(ItemKeys.SIGN_TYPE))
				setSignType(json.optString(ItemKeys.SIGN_TYPE));
		}

		public void setApplicationId(String applicationId) {
			this.applicationId = applicationId;
		}

		public String getApplicationId() {
			return applicationId;
		}

		public void setSellerId(String sellerId) {
			this.sellerId = sellerId;
		}

		public String getSellerId() {
			return sellerId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getProductId() {
			return productId;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}

		public int getAmount() {
			return amount;
		}

		public void setNotifyUrl(String notifyUrl) {
			this.notifyUrl = notifyUrl;
		}

		public String getNotifyUrl() {
			return notifyUrl;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductName() {
			return productName;
		}

		public void setSignType(String signType) {
			this.signType = signType;
		}

		public String getSignType() {
			return signType;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

		public String getSign() {
			return sign;
		}

		public void setOrderInfo(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		public String getOrderInfo() {
			return this.orderInfo;
		}
	}

	/**
	 * 360 Qihoo支付封装类
	 */
	public class Qihoo360 {
		private String notifyUrl;
		private String applicationName;
		private String productName;
		/**
		 * amount is kept as a string, unlike the int amount in Ljsdk and AliPay, so no numeric
		 * parsing or range check happens.
		 */
		private String amount;
		private String productId;
		private String userName;
		/**
		 * userId and qihooUserId are both written under platformId. Only qihooUserId is filled
		 * from the JSON, from the platformId key.
		 */
		private String userId;
		private String qihooUserId;
		private String accessToken;
		private String rate;
		private String extraParam1;
		private String extraParam2;
		private boolean isLandscape;

		/**
		 * The default orientation depends on the constructor. Here it is true, while the JSON
		 * constructor gets false when the key is missing.
		 */
		public Qihoo360() {
			this.isLandscape = true;
		}

		/**
		 * Every field except userId is filled from the JSON, and missing strings become "".
		 * optBoolean gives false for an absent key or any value other than true or the text true.
		 */
		public Qihoo360(String jsonString) throws JSONException {
			JSONObject json = new JSONObject(jsonString);
			
			setNotifyUrl(json.optString(ItemKeys.NOTIFY_URL));
			setApplicationName(json.optString(ItemKeys.APP_NAME));
			setAccessToken(json.optString(ItemKeys.ACCESS_TOKEN));
			setUserName(json.optString(ItemKeys.USER_NAME));
			setAmount(json.optString(ItemKeys.AMOUNT));
			setProductId(json.optString(ItemKeys.PRODUCT_ID));
			setProductName(json.optString(ItemKeys.PRODUCT_NAME));
			setRate(json.optString(ItemKeys.RATE));
			setQihooUserId(json.optString(ItemKeys.PLATFORM_ID));
			setExtraParam1(json.optString(ItemKeys.EXT_PARAM_1));
			setExtraParam2(json.optString(ItemKeys.EXT_PARAM_2));
			setLandscape(json.optBoolean(ItemKeys.IS_SCREEN_ORIENTATION_LANDSCAPE));
		}

		public String toJSONString() throws JSONException {
			JSONObject json = new JSONObject();

			// These puts are unconditional. A null value, which can only occur after the no-arg
			// constructor, makes org.json drop the key instead of writing it.
			json.put(ItemKeys.NOTIFY_URL, notifyUrl);
			json.put(ItemKeys.APP_NAME, applicationName);
			json.put(ItemKeys.PRODUCT_NAME, productName);
			json.put(ItemKeys.AMOUNT, amount);
			json.put(ItemKeys.PRODUCT_ID, productId);

			// userName and the extra params are skipped only when null. That happens when the
			// no-arg constructor was used and the value was never set, since JSON parsing yields
			// at least "".
			if (userName != null)
				json.put(ItemKeys.USER_NAME, userName);

			if (userId != null)
				json.put(ItemKeys.PLATFORM_ID, userId);

			// This put replaces any userId written just above, so the output carries qihooUserId.
			// If qihooUserId is null, the key is removed, and userId is lost as well.
			json.put(ItemKeys.PLATFORM_ID, qihooUserId);
			json.put(ItemKeys.ACCESS_TOKEN, accessToken);
			json.put(ItemKeys.RATE, rate);

			if (extraParam1 != null)
				json.put(ItemKeys.EXT_PARAM_1, extraParam1);

			if (extraParam2 != null)
				json.put(ItemKeys.EXT_PARAM_2, extraParam2);

			json.put(ItemKeys.IS_SCREEN_ORIENTATION_LANDSCAPE, isLandscape);

			return json.toString();
		}

		public String getNotifyUrl() {
			return notifyUrl;
		}

		public void setNotifyUrl(String notifyUrl) {
			this.notifyUrl = notifyUrl;
		}

		public String getApplicationName() {
			return applicationName;
		}

		public void setApplicationName(String applicationName) {
			this.applicationName = applicationName;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getProductId() {
			return productId;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getQihooUserId() {
			return qihooUserId;
		}

		public void setQihooUserId(String qihooUserId) {
			this.qihooUserId = qihooUserId;
		}

		public String getAccessToken() {
			return this.accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getRate() {
			return rate;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}

		public String getExtraParam1() {
			return extraParam1;
		}

		public void setExtraParam1(String extraParam1) {
			this.extraParam1 = extraParam1;
		}

		public String getExtraParam2() {
			return extraParam2;
		}

		public void setExtraParam2(String extraParam2) {
			this.extraParam2 = extraParam2;
		}

		public boolean isLandscape() {
			return isLandscape;
		}

		public void setLandscape(boolean isLandscape) {
			this.isLandscape = isLandscape;
		}

	}
}
