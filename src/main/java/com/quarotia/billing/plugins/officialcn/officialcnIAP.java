/*
 * Implements the store interface for the OfficialCn store type and keeps transactions only through
 * DataManager's local store. Remaining transactions are read from that store and consumed items
 * are removed from it, and both report RESPONSE_OK. Every purchase overload reports
 * PURCHASE_FAILED through the static IAP.onPurchase callback without starting a payment.
 */
package com.quarotia.billing.plugins.officialcn;

import android.app.Activity;
import android.content.Context;

import com.quarotia.billing.DataManager;
import com.quarotia.billing.IIAP;
import com.quarotia.billing.Purchase;
import com.quarotia.billing.listener.OnConsumeItemsListener;
import com.quarotia.billing.listener.OnGetRemainTransactionsListener;
import com.quarotia.billing.listener.OnPurchaseListener;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.refer.IAPResult;
import com.quarotia.billing.refer.PurchaseData;
import com.quarotia.billing.refer.StoreType;

import java.util.List;

/**
 * Store without a payment method of its own: every purchase request is reported as failed.
 */
public class officialcnIAP implements IIAP {
    private static final String TAG = "OfficialcnIAP";

    @Override
    public StoreType getStoreType() {
        return StoreType.OfficialCn;
    }

    @Override
    public String getIapSdkVersion() {
        return StoreType.OfficialCn.getVersion();
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        // The result is RESPONSE_OK whatever the store holds. The list goes to the listener as
        // loaded, so it may be null when nothing is stored, and logging happens only after the
        // listener returns.
        IAPResult res = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);

        List<Purchase> list = DataManager.loadTransactions(context);
        listener.onGetRemainTransactions(res, list);

        if(list==null)
            IAP.logIAP(TAG, "[IAP]getRemainTransactions returns no transaction");
        else
            IAP.logIAP(TAG, "[IAP]getRemainTransactions returns " + list.size() + "transactions");
    }

    @Override
    public void consumeItems(Context context, List<Purchase> consume, OnConsumeItemsListener listener) {
        // Removal runs first, and the listener always gets RESPONSE_OK afterwards, since nothing
        // here reports a failed removal.
        DataManager.removeTransactions(context, consume);
        IAPResult res = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
        listener.onConsumeItems(res);
    }

    @Override
    public void purchase(Activity activity, long transactionId, String strProductId, OnPurchaseListener listener) {
        // The activity, ids and listener are ignored. The failure goes out through IAP.onPurchase
        // with a null purchase, the same way in all three overloads.
        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_FAILED.getResponse(), "User did not select payment method."), null);
    }
    @Override
    public void purchase(Activity activity, String itemJSON, long transactionId, OnPurchaseListener listener) {
        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_FAILED.getResponse(), "User did not select payment method."), null);
    }

    @Override
    public void purchase(Activity activity, PurchaseData data, OnPurchaseListener listener){
        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_FAILED.getResponse(), "User did not select payment method."), null);
    }
}
