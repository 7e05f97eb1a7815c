/*
 * Defines the JSON key names shared by the ItemInformation payment classes, so parsing and
 * serialization use the same strings.
 */
package com.quarotia.billing.model;

public class ItemKeys {

	public final static String IS_PURCHASED = "isPurchased";
	public final static String APP_ID = "applicationId";
	public final static String PRODUCT_NAME = "productName";
	public final static String PRODUCT_ID = "productId";
	public final static String RESERVED = "reserved";
	public final static String NOTIFY_URL = "notifyUrl";
	public final static String AMOUNT = "amount";

	/**
	 * urlInfo is Ljsdk's URL field and is also the source of AliPay's notifyUrl, which does not
	 * read NOTIFY_URL.
	 */
	public final static String URL_INFO = "urlInfo";

	// orderInfo for AliPay and UnionPay
	public final static String ORDER_INFO = "orderInfo";
	// For WeChat
	public final static String PACKAGE_VALUE = "packageValue";

	public final static String APP_NAME = "applicationName";
	public final static String ACCESS_TOKEN = "accessToken";
	public final static String RATE = "rate";
	public final static String EXT_PARAM_1 = "extraParam1";
	public final static String EXT_PARAM_2 = "extraParam2";
	/**
	 * Qihoo360 reads this key with optBoolean, so any value other than boolean true or the text
	 * true counts as false.
	 */
	public final static String IS_SCREEN_ORIENTATION_LANDSCAPE = "isLandscape";

	public final static String PARTNER_ID = "partnerId";
	public final static String PREPAY_ID = "prepayId";
	public final static String NONCE_STR = "nonceStr";
	public final static String TIMESTAMP = "timestamp";
	public final static String SIGN = "sign";

	public final static String CHARGE_POINT_NAME = "chargePointName";
	public final static String POINT = "point";

	// AliPay
	public final static String SELLER_ID = "sellerId";
	public final static String SIGN_TYPE = "signType";

	// UnionPay
	public final static String SP_ID= "spId";
	public final static String SYS_PROVIDER= "sysProvider";
	
	public final static String USER_NAME = "userName";
	/**
	 * On output, platformId carries the 360 user id from both userId and qihooUserId; on input, it
	 * is read back into qihooUserId only.
	 */
	public final static String PLATFORM_ID = "platformId";
	public final static String SERVER_RESP = "serverResponse";

}
