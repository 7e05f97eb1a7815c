/*
 * Holds string constants only, with no logic: camelCase parameter key names, upper-case response
 * key names, two zone values and two header values. Being static final String literals, they are
 * compile-time constants that Java inlines into every class using them, so a changed value takes
 * effect there only after those classes are recompiled.
 */
package com.quarotia.billing.network;

public class IAPConsts {

	// request & response key
	public static final String PARAM_REQ_LIST = "param";
	public static final String PARAM_REQ_GAME_CD = "gameCode";

	/**
	 * PARAM_RESULTS and PARAM_RESULT differ by one letter and are distinct keys; string keys match
	 * exactly, so the lower-case "result" here is not the same key as PARAM_RES_RESULT's
	 * "RESULTCODE".
	 */
	public static final String PARAM_RESULTS = "results";
	public static final String PARAM_RESULT = "result";
	public static final String PARAM_PURCHASE_DATA = "purchaseData";
	public static final String PARAM_ERROR_CODE = "errorCode";
	public static final String PARAM_MARKET_ITEMID = "marketItemId";
	public static final String PARAM_SUCCESS = "success";

	public static final String PARAM_APPLICATION_ID = "applicationId";
	public static final String PARAM_APPLICATION_NAME = "applicationName";
	public static final String PARAM_ZONE = "zone";
	public static final String PARAM_RSCODE = "resCode";
	public static final String PARAM_ISPRESENT = "isPresent";
	public static final String PARAM_NONCE = "nonce";
	
	public static final String PARAM_RATE = "rate";
	public static final String PARAM_BILL_VERIFY_RESULT = "billVerifyResult";
	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_SIGNED_DATA = "signedData";
	public static final String PARAM_SIGNATURE = "signature";
	public static final String PARAM_PURCHASES = "purchases";
	public static final String PARAM_STORE_TYPE = "storeType";	
	public static final String PARAM_BILLING_ACCOUNT = "billingAccount";		
	public static final String PARAM_APPLICATION_KEY = "applicationKey";	
	public static final String PARAM_ACCOUNTSEQ = "accountSeq";	
	public static final String PARAM_RECEIVER_ACCOUNTSEQ = "targetAccountSeq";
	public static final String PARAM_TRANSACTIONID = "transactionId";
	public static final String PARAM_TRAMSACTIONIDS = "transactionIds";
	public static final String PARAM_SERVICE_CODE = "serviceCode";
	public static final String PARAM_LOCALE_CODE  = "localeCode";
	public static final String PARAM_USER_PHONE_NUMBER = "userPhoneNumber";
	public static final String PARAM_NOTIFY_URL = "notifyUrl";
	
	
	public static final String PARAM_VERSION = "version";
	
	/**
	 * These two differ by a single letter in both name and value, so using the wrong one yields a
	 * different key.
	 */
	public static final String PURCHASE_CONTENT_KEY = "purchaseReq";
	public static final String PURCHASES_CONTENT_KEY = "purchasesReq";
	
	/**
	 * Zone values are the lower-case literals "real" and "dev"; the double underscore belongs to
	 * the constant names only.
	 */
	public static final String ZONE_TYPE__REL = "real";
	public static final String ZONE_TYPE__DEV = "dev";
	
	// head
	public static final String HEADER_CONTENT_TYPE = "application/x-www-form-urlencoded";
	/**
	 * Same values as NetworkEnvironment's header constants, but NetworkThread adds
	 * NetworkEnvironment's, so editing these two does not change the headers NetworkThread sends.
	 */
	public static final String HEADER_ACCEPT = "*/*";
	
	
	// response key
	public static final String PARAM_RES_PRODUCT_NO = "PRODUCT_NO";	
	/**
	 * Several response values differ from their names. For example, PARAM_RES_MARKET_PRODUCT_NO
	 * holds "STORE_PRODUCT_NO" and PARAM_RES_CURNCY_UNIT_CD holds "CURRENCY_CD", so match by
	 * value.
	 */
	public static final String PARAM_RES_PRODUCT_NAME = "PRODUCT_NAME";
	public static final String PARAM_RES_PRODUCT_NOTE = "PRODUCT_NOTE";
	public static final String PARAM_RES_IMG_URL = "IMG_URL";
	public static final String PARAM_RES_LANG_CD = "LANGUAGE_CD";
	public static final String PARAM_RES_STORE_CD= "STORE_CD";
	public static final String PARAM_RES_APP_NO = "APP_NO";
	public static final String PARAM_RES_MARKET_PRODUCT_NO = "STORE_PRODUCT_NO";
	public static final String PARAM_RES_BINDING_PRODUCT_NO = "BINDING_PRODUCT_NO";
	public static final String PARAM_RES_CURNCY_UNIT_CD = "CURRENCY_CD";
	public static final String PARAM_RES_CURNCY_SYMB = "CURRENCY_SYMBOL";
	public static final String PARAM_RES_AMT = "AMOUNT";
	public static final String PARAM_RES_DISP_AMT = "DISP_AMOUNT";
	public static final String PARAM_RES_DSNT_RATE = "DISCOUNT_RATE";
	public static final String PARAM_RES_POINT_UNIT_CD = "POINT_UNIT_CD";
	public static final String PARAM_RES_POINT = "POINT";
	public static final String PARAM_RES_REWARD_ITEM = "REWARD_ITEM";
	public static final String PARAM_RES_REWARD_ITEM_ID = "ITEMID";
	public static final String PARAM_RES_REWARD_ITEM_NAME = "ITEMNAME";
	
	/**
	 * PARAM_RES_VER holds "LASTUPDATE" and PARAM_RES_TOT_LOWS holds "TOTALROWS"; the values, not
	 * the names, are the keys.
	 */
	public static final String PARAM_RES_VER = "LASTUPDATE";
	public static final String PARAM_RES_TOT_LOWS = "TOTALROWS";
	public static final String PARAM_RES_DATA = "DATA";	
	public static final String PARAM_RES_RESULT = "RESULTCODE";
	public static final String PARAM_RES_MSG = "RESULTMESSAGE";
	
	
}
