/*
 * Parses a server reply about purchased or consumed transactions into a result code and a list of
 * purchases keyed only by transaction id. getObject unwraps a JSON wrapper holding the isPurchased
 * flag and the serverResponse text. The constructor parses that text at once, so getResult and
 * getConsumeData are ready when it returns. The flag decides which entries count: with it set,
 * only entries whose own result is 0 or 2 are kept, and only when the overall resCode is 0; with
 * it clear, every entry that parses is kept.
 */
package com.quarotia.billing.refer;

import com.quarotia.billing.Purchase;
import com.quarotia.billing.impl.PurchaseImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {

    private boolean isPurchase = true;
    /**
     * Holds -1 when the reply is empty or has no resCode, -999 when the reply or its results array
     * fails to parse, and otherwise the server's resCode.
     */
    private int result = -1;
    private List<Purchase> mPurchases = new ArrayList<Purchase>();

    public ConsumeData(boolean isPurchase, String strData){
        this.isPurchase = isPurchase;
        parseResponse(strData);
    }

    public static ConsumeData getObject(String strObject) throws JSONException {
        JSONObject jsonObject = null;
        jsonObject = new JSONObject(strObject);
        // Missing keys fall back to false and an empty string, and empty text leaves the result at
        // -1 with no purchases.
        boolean isPurchased = jsonObject.optBoolean("isPurchased");
        String strData = jsonObject.optString("serverResponse");

        return new ConsumeData(isPurchased, strData );
    }

    public int getResult(){
        return result;
    }

    public List<Purchase> getConsumeData(){
        return mPurchases;
    }

    public class Result{
        public long transactionId = 0;
        /**
         * Defaults of 0 and -1 remain when an entry lacks transactionId or result.
         */
        public int result = -1;

        public Result(long tid, int ret){
            this.transactionId = tid;
            this.result = ret;
        }
    }

    /**
     * Applies the same selection as the single-argument version, but moves matching purchases out
     * of the caller's list instead of creating new ones. For each entry only the first purchase
     * with that transaction id is moved, and a nonzero resCode with the flag clear moves the whole
     * list.
     */
    private void parseResponse(List<Purchase> purchases ,String strData){
        try {
            result = getResultCode(strData);
        } catch (JSONException e) {
            e.printStackTrace();
            result = -999;
            return;
        }

        if (result == 0) {
            List<Result> results = getResultData(strData);

            if (results.size() > 0) {
                for (Result result : results) {
                    if (result.result == 0 || result.result == 2) {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);
                            if (purchase.getTransactionId() == result.transactionId) {
                                mPurchases.add(purchase);
                                purchases.remove(i);
                                break;
                            }
                        }
                    } else if (!isPurchase) {
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);
                            if (purchase.getTransactionId() == result.transactionId) {
                                mPurchases.add(purchase);
                                purchases.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (result != 0 && !isPurchase) {
            // move every remaining purchase over
            mPurchases.addAll(purchases);
            purchases.clear();
        }
    }


    private void parseResponse(String strData){
        try {
            result = getResultCode(strData);
        } catch (JSONException e) {
            e.printStackTrace();
            result = -999;
            return;
        }

        // With resCode 0 and entries {"transactionId":"5","result":0} and
        // {"transactionId":"6","result":1}, only tid 5 is kept when isPurchase is true, and both
        // are kept when it is false.
        if (result == 0) {
            List<Result> results = getResultData(strData);

            if (results.size() > 0) {
                // The loop variable shadows the result field, so result.result is the entry's own
                // code while the field keeps the overall resCode.
                for (Result result : results) {
                    if (result.result == 0 || result.result == 2) {
                        PurchaseImpl purchase = new PurchaseImpl();
                        purchase.setTransactionId(result.transactionId);
                        mPurchases.add(purchase);
                    } else if (!isPurchase) {
                        PurchaseImpl purchase = new PurchaseImpl();
                        purchase.setTransactionId(result.transactionId);
                        mPurchases.add(purchase);
                    }
                }
            }
        } else if (result != 0 && !isPurchase) {
            // Any other resCode with the flag clear keeps every entry regardless of its own code;
            // with the flag set nothing is added.
            List<Result> results = getResultData(strData);

            if (results.size() > 0) {
                for (Result result : results) {
                    PurchaseImpl purchase = new PurchaseImpl();
                    purchase.setTransactionId(result.transactionId);
                    mPurchases.add(purchase);
                }
            }
        }
    }

    private List<Result> getResultData(String strData){

        // On a JSON error the entries parsed so far are still returned. The assignment in the
        // catch sets the field, since the loop's local result is out of scope there.
        List<Result> results = new ArrayList<Result>();

        try {

            JSONObject jsonObject = new JSONObject(strData);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject obj = jsonArray.getJSONObject(i);

                long transactionId = 0;
                int result = -1;

                if(obj.has("transactionId"))
                    transactionId = Long.parseLong(obj.getString("transactionId"));
                if(obj.has("result"))
                    result = obj.getInt("result");
                results.add(new Result(transactionId, result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = -999;
        }

        return results;
    }

    private int getResultCode(String strData) throws JSONException{

        int resCode = -1;

        // Null or empty text returns -1 without parsing. Malformed text throws to the caller,
        // which records -999.
        if(null != strData && 0 < strData.length()){

            JSONObject jsonObject = new JSONObject(strData);
            if(jsonObject.has("resCode"))
                resCode = jsonObject.getInt("resCode");
        }

        return resCode;
    }
}
