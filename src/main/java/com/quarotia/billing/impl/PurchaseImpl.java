/*
 * Holds one in-app purchase and converts it to and from JSON. The argument constructors take the
 * values directly and fill ipaddr from DeviceManager.getLocalIpAddress(), while the JSON
 * constructor reads the same keys that toJSONString and the static getJSONObject write. Fields are
 * package-private and, apart from setTransactionId, have no setters, so after construction they
 * change only through code in this package.
 */
package com.quarotia.billing.impl;

import com.quarotia.billing.Purchase;
import com.quarotia.billing.helper.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseImpl implements Purchase {
    /**
     * Key names shared by the JSON constructor, toJSONString and getJSONObject; renaming one
     * changes the JSON that all three read and write.
     */
    private static final String KEY_APPID = "applicationId";
    private static final String KEY_PRODUCTID = "productId";
    private static final String KEY_TRANACTIONID = "transactionId";
    private static final String KEY_TRANACTIONID_ONMARKET = "marketTID";
    private static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";
    private static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";
    private static final String KEY_IP_ADDR = "ipaddr";
    private static final String KEY_PROMO_FLAG = "promoFlag";
    private static final String KEY_STORE_TYPE = "storeType";

    /**
     * itemId is read only as a fallback for productId and is always written next to productId, so
     * a reader using either key gets the same value.
     */
    private static final String KEY_ITEMID = "itemId";
    private static final String KEY_PURCHASEDATA = "purchaseData";
    private static final String KEY_SIGNATURE = "signature";
    private static final String KEY_RECEIPT = "receiptData";

    /**
     * Defaults for values not supplied: promoFlag starts as "N" and every string field as empty,
     * so getters return non-null unless a constructor argument was null.
     */
    long transactionId = 0;
    String promoFlag ="N";
    String storeType= "";
    String applicationId = "";
    String productId = "";
    String transactionIdOnMarket = "";
    String ipaddr = "";
    String purchaseData= "";
    String receipt = "";
    String signature = "";
    String currencyCodeOnMarket = "";
    String amountMicrosOnMarket = "";

    public PurchaseImpl(){}

    public PurchaseImpl(String storeType, String appId, long transactionId, String productId, String marketTID){
        this.transactionId = transactionId;
        this.storeType = storeType;
        this.applicationId = appId;
        this.productId = productId;
        this.transactionIdOnMarket = marketTID;
        // Each argument constructor takes ipaddr from the device rather than from a parameter;
        // only the JSON constructor can set it from outside.
        this.ipaddr = DeviceManager.getLocalIpAddress();
    }

    public PurchaseImpl(String storeType, String appId, long transactionId, String productId, String marketTID,
                 String purchaseData, String receipt){
        this.transactionId = transactionId;
        this.storeType = storeType;
        this.applicationId = appId;
        this.productId = productId;
        this.transactionIdOnMarket = marketTID;
        this.signature = receipt;
        this.receipt = receipt;
        this.purchaseData = purchaseData;
        this.ipaddr = DeviceManager.getLocalIpAddress();
    }

    public PurchaseImpl(String storeType, String appId, long transactionId, String productId, String marketTID,
                 String purchaseData, String receiptData, String signature){
        this.transactionId = transactionId;
        this.storeType = storeType;
        this.applicationId = appId;
        this.productId = productId;
        this.transactionIdOnMarket = marketTID;
        this.signature = signature;
        this.receipt = receiptData;
        this.purchaseData = purchaseData;
        this.ipaddr = DeviceManager.getLocalIpAddress();
    }

    public PurchaseImpl(String storeType, String appId, long transactionId, String productId, String marketTID,
                 String purchaseData, String receiptData, String signature, String currencyCodeOnMarket,
                 String amountMicrosOnMarket){
        this.transactionId = transactionId;
        this.storeType = storeType;
        this.applicationId = appId;
        this.productId = productId;
        this.transactionIdOnMarket = marketTID;
        this.signature = signature;
        this.receipt = receiptData;
        this.purchaseData = purchaseData;
        this.currencyCodeOnMarket = currencyCodeOnMarket;
        this.amountMicrosOnMarket = amountMicrosOnMarket;
        this.ipaddr = DeviceManager.getLocalIpAddress();
    }


    /**
     * Fields are read in order inside one try block, so a JSONException ends reading and the
     * fields not yet reached keep their defaults. For example, JSON without marketTID keeps the
     * ids read before it but leaves signature, receipt and purchaseData empty.
     */
    public PurchaseImpl(JSONObject json){
        try {
            // The transaction id is required and kept as a string in the JSON; if it is missing
            // nothing else is read. A non-numeric value such as "abc" makes Long.parseLong throw
            // NumberFormatException, which is not a JSONException and so reaches the caller.
            this.transactionId = Long.parseLong(json.getString(KEY_TRANACTIONID));
            if (json.has(KEY_STORE_TYPE)) this.storeType = json.getString(KEY_STORE_TYPE);
            if (json.has(KEY_APPID)) this.applicationId = json.getString(KEY_APPID);
            // productId takes priority over itemId when both keys are present.
            if (json.has(KEY_PRODUCTID)){
                this.productId = json.getString(KEY_PRODUCTID);
            } else if (json.has(KEY_ITEMID)){
                this.productId = json.getString(KEY_ITEMID);
            }
            if (json.has(KEY_CURRENCY_CODE_ONMARKET)) this.currencyCodeOnMarket = json.getString(KEY_CURRENCY_CODE_ONMARKET);
            if (json.has(KEY_AMOUNT_MICROS_ONMARKET)) this.amountMicrosOnMarket = json.getString(KEY_AMOUNT_MICROS_ONMARKET);
            if (json.has(KEY_IP_ADDR)) this.ipaddr = json.getString(KEY_IP_ADDR);
            if (json.has(KEY_PROMO_FLAG)) this.promoFlag = json.getString(KEY_PROMO_FLAG);
            // Unlike the optional keys above, marketTID is read with getString, which throws when
            // the key is absent.
            this.transactionIdOnMarket = json.getString(KEY_TRANACTIONID_ONMARKET);
            // optString returns an empty string for a missing key, so these last three reads never
            // end parsing early.
            this.signature = json.optString(KEY_SIGNATURE);
            this.receipt = json.optString(KEY_RECEIPT);
            this.purchaseData = json.optString(KEY_PURCHASEDATA);

        } catch (JSONException e){
        }
    }

    @Override
    public long getTransactionId() {
        return this.transactionId;
    }

    @Override
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String getStoreType() {
        return this.storeType;
    }

    @Override
    public String getApplicationId() {
        return this.applicationId;
    }

    @Override
    public String getProductId() {
        return this.productId;
    }

    @Override
    public String getTransactionIdOnMarket() {
        return this.transactionIdOnMarket;
    }

    @Override
    public String getPurchaseData() {
        return this.purchaseData;
    }

    @Override
    public String getSignature() {
        return this.signature;
    }

    @Override
    public String getReceipt() {
        return this.receipt;
    }

    @Override
    public String getCurrencyCodeOnMarket() {
        return this.currencyCodeOnMarket;
    }

    @Override
    public String getAmountMicrosOnMarket() {
        return this.amountMicrosOnMarket;
    }

    @Override
    public String getIpaddr() {
        return this.ipaddr;
    }

    @Override
    public String getPromoFlag() {
        return this.promoFlag;
    }

    /**
     * Writes the same keys the JSON constructor reads, except applicationId, so an object rebuilt
     * from this string has an empty applicationId. Returns null only if a put throws.
     */
    @Override
    public String toJSONString(){
        JSONObject json = new JSONObject();
        try {
            // Stored as a string so the JSON constructor can read it back with getString and
            // Long.parseLong.
            json.put(KEY_TRANACTIONID, Long.toString(this.transactionId));
            json.put(KEY_ITEMID, this.productId);
            json.put(KEY_PRODUCTID, this.productId);
            json.put(KEY_TRANACTIONID_ONMARKET, this.transactionIdOnMarket);
            json.put(KEY_CURRENCY_CODE_ONMARKET, this.currencyCodeOnMarket);
            json.put(KEY_AMOUNT_MICROS_ONMARKET, this.amountMicrosOnMarket);
            json.put(KEY_IP_ADDR, this.ipaddr);
            json.put(KEY_PURCHASEDATA, this.purchaseData);
            json.put(KEY_SIGNATURE, this.signature);
            json.put(KEY_RECEIPT, this.receipt);
            json.put(KEY_PROMO_FLAG, this.promoFlag);
            json.put(KEY_STORE_TYPE, this.storeType);
        } catch (JSONException e){
            return null;
        }
        return json.toString();
    }

    /**
     * Builds the JSON through the Purchase getters, so it works for any implementation and, unlike
     * toJSONString, includes applicationId; a JSONException from put reaches the caller instead of
     * turning into null.
     */
    public static JSONObject getJSONObject(Purchase purchase) throws JSONException{
        JSONObject json = new JSONObject();
        json.put(KEY_TRANACTIONID, Long.toString(purchase.getTransactionId()));
        json.put(KEY_STORE_TYPE, purchase.getStoreType());
        json.put(KEY_APPID, purchase.getApplicationId());
        json.put(KEY_ITEMID, purchase.getProductId());
        json.put(KEY_PRODUCTID, purchase.getProductId());
        json.put(KEY_TRANACTIONID_ONMARKET, purchase.getTransactionIdOnMarket());
        json.put(KEY_CURRENCY_CODE_ONMARKET, purchase.getCurrencyCodeOnMarket());
        json.put(KEY_AMOUNT_MICROS_ONMARKET, purchase.getAmountMicrosOnMarket());
        json.put(KEY_IP_ADDR, purchase.getIpaddr());
        json.put(KEY_PURCHASEDATA, purchase.getPurchaseData());
        json.put(KEY_SIGNATURE, purchase.getSignature());
        json.put(KEY_RECEIPT, purchase.getReceipt());
        json.put(KEY_PROMO_FLAG, purchase.getPromoFlag());
        return json;
    }
}
