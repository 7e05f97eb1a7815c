/*
 * Runs WeChat Pay both as the store interface and as the Activity that receives WeChat's payment
 * result. A purchase call validates the transaction id and item JSON, keeps the app id and
 * transaction id in static fields, builds a PayReq from the item's WeChat fields and sends it
 * through the WeChat API. WeChat later delivers the result to this Activity: onCreate or
 * onNewIntent hands the intent to wxApi, which calls onResp. onResp rebuilds the purchase from the
 * static fields, saves it locally and reports it through IAP.onPurchase before finishing.
 * Remaining and consumed transactions go straight to DataManager's local store.
 */
package com.quarotia.billing.plugins.wechatpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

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
import com.quarotia.billing.refer.PurchaseData;
import com.quarotia.billing.refer.StoreType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;

public class wechatpayIAP extends Activity implements IIAP, IWXAPIEventHandler {

    private static final String TAG = "WeChatPayIAP";
    /**
     * These fields are static because the object that starts a payment and the Activity instance
     * created for the result are different objects; they are the only state carried between the
     * two.
     */
    private static String itemInfo, applicationId, strTid, productId;
    /**
     * Assigned in purchase, where it is registered with the item's app id, and again in onCreate
     * with applicationId, so onNewIntent uses whichever was set last.
     */
    private static IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "wechatpayIAP onCreate");
        IAP.logIAP(TAG, "intent : " + getIntent().toString());
        super.onCreate(savedInstanceState);
        setContentView(new RelativeLayout(this));
        // applicationId comes from an earlier purchase call in this process; it is read from the
        // static field, not from the intent.
        wxApi = WXAPIFactory.createWXAPI(this, applicationId);
        // handleIntent reads the WeChat payload from the intent and calls back onResp or onReq on
        // this Activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        IAP.logIAP(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the result now being handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        IAP.logIAP(TAG, "onPayFinish, errCode = " + resp.errCode);
        // Only payment responses are handled; any other response type returns without reporting or
        // finishing.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }

        // errCode 0 is success, -2 is a user cancel, and every other code is reported as
        // EXCEPTION_OCCURE. Each branch finishes the Activity after reporting.
        if (resp.errCode == 0) {
            // strTid is the decimal text of the purchase's tid, so parsing it gives the tid back:
            // tid 1024 is stored as "1024" and parsed to 1024. The same text is also passed as the
            // last constructor argument.
            Purchase recPurchase = new PurchaseImpl("wechatpay", applicationId, Long.parseLong(strTid),
                    productId, strTid);
            // Saving before reporting success keeps the purchase in the local store, where
            // getRemainTransactions returns it until consumeItems removes it.
            saveTransaction(recPurchase);

            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), recPurchase);
            finish();
        }
        else if(resp.errCode == -2){
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
            finish();
        }
        else{
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Sends the actual WeChat payment request. Every outcome except a successful send is reported
     * at once; a sent request gets its result later through onResp.
     */
    private void purchase(Activity act, String itemInformation) {
        ItemInformation iteminfo = new ItemInformation();
        ItemInformation.WeChatPay wcinfo;

        try {
            // WeChatPay is an inner class, so it is built through an ItemInformation instance. A
            // JSONException here reports PARAMETER_INVALIDATE.
            wcinfo = iteminfo.new WeChatPay(itemInformation);
        } catch (JSONException e) {
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            finish();
            return;
        }

        //check transaction id
        if(null == strTid || 0 >= strTid.length()){
            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            finish();
            return;
        }

        PayReq req = new PayReq();
        req.appId = wcinfo.getApplicationId();
        req.partnerId = wcinfo.getPartnerId();
        req.prepayId = wcinfo.getPrepayId();
        req.packageValue = wcinfo.getPackageValue();
        req.nonceStr = wcinfo.getNonceStr();
        req.timeStamp = wcinfo.getTimestamp();
        req.sign = wcinfo.getSign();

        IAP.logIAP(TAG, "request param - appId (" + req.appId + "), partnerId (" + req.partnerId +
                "), prepayId (" + req.prepayId + "), packageValue (" + req.packageValue +
                "), nonceStr (" + req.nonceStr + "), timeStamp (" + req.timeStamp + "), sign (" + req.sign + ")");

        // The API object is created without an app id and then registered with the app id taken
        // from the item JSON.
        wxApi = WXAPIFactory.createWXAPI(act, null);
        wxApi.registerApp(req.appId);

        // A missing WeChat app reports NEED_WECHAT_APP, and a refused send reports
        // EXCEPTION_OCCURE.
        if (!wxApi.isWXAppInstalled ()) {
            IAP.logIAP(TAG, "Please install wechat");
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NEED_WECHAT_APP), null);
        } else {
            if (wxApi.sendReq(req)) {
                IAP.logIAP(TAG, "sendReq true");
            } else {
                IAP.logIAP(TAG, "sendReq false");
                IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
            }
        }
    }

    @Override
    public StoreType getStoreType() {
        return StoreType.WeChatPay;
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        List<Purchase> list = DataManager.loadTransactions(context);

        IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        listener.onGetRemainTransactions(result ,list);
    }

    @Override
    public void consumeItems(Context context, List<Purchase> consume,  OnConsumeItemsListener listener) {
        DataManager.removeTransactions(context, consume);
        IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        listener.onConsumeItems(result);
    }

    @Override
    public void purchase(android.app.Activity activity, long tid, String itemJSON, OnPurchaseListener listener) {
        // This argument order reports NO_SUPPORTED_API without looking at its arguments.
        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
    }

    @Override
    public void purchase(android.app.Activity activity, String itemJSON, long tid, OnPurchaseListener listener) {

        IAPResult result = null;
        //check transaction id
        if(0 == tid)
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
        //check item information
        else if(null == itemJSON)
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
            //check item information
        else if(0 == itemJSON.length())
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

        if(null != result){
            IAP.onPurchase(result, null);
            return;
        }

        ItemInformation iteminfo = null;

        /////////////////////////////////////////////////////////////////////////////
        //解析 itemJSON 内容
        try {
            iteminfo = new ItemInformation(itemJSON);
        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        //先把相關資料存入靜態變數
        if(null == applicationId || 0 >= applicationId.length())
            applicationId = iteminfo.getApplicationId();
        strTid = Long.toString(tid);

        /////////////////////////////////////////////////////////////////////////////
        //執行購買流程

        IAP.logIAP(TAG, "applicationId - "+applicationId);
        Log.e(TAG, "-----------------------------call purchase method");
        purchase(activity, itemJSON);

        // productId is assigned after the request has been sent; onResp reads it from the static
        // field when the WeChat result arrives.
        productId = iteminfo.getProductId();
    }

    @Override
    public void purchase(android.app.Activity activity, PurchaseData purchaseData, OnPurchaseListener listener){
        // Delegates to the itemJSON overload with the data's JSON form and transaction id.
        purchase(activity, purchaseData.toJSONString(),purchaseData.getTransactionId(), listener);
    }

    //save transaction locally
    private void saveTransaction(Purchase purchase){

        // The application context is used for the local store. A NullPointerException from saving
        // is printed and swallowed, so onResp still reports success.
        Context context = getApplicationContext();

        try {
            DataManager.saveTransaction(context, purchase);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    @Override
    public String getIapSdkVersion() {

        return "v4.0.2";
    }
}
