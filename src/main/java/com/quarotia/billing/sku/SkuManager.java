/*
 * Fetches the list of purchasable SKUs from a server for one game and store, fills in any missing
 * store, nation and language codes before the request, and hands the parsed list to a caller's
 * listener. querySkuList checks the JSON parameter through checkDefaultSkuInfo and
 * defaultDeviceInfo, which also record the codes in fields, then sends the request. mListCallback
 * receives the response and rebuilds mSkuList. For kind type "D" it caches a non-empty response,
 * or falls back to the cached list when the request fails. Each query replaces the stored
 * listener, so the callback reports to whichever listener the latest query set.
 */
package com.quarotia.billing.sku;

import android.content.Context;

import com.quarotia.billing.helper.DeviceInfo;
import com.quarotia.billing.helper.DeviceManager;
import com.quarotia.billing.listener.OnSkuListener;
import com.quarotia.billing.network.Network;
import com.quarotia.billing.network.callback.OnSkuListCallback;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.refer.IAPResult;
import com.quarotia.billing.refer.IAPSku;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuManager {
    private static final String TAG = "SkuManager";

    /**
     * Static, so every instance shares the context passed to the most recently constructed
     * manager.
     */
    private static Context mContext = null;

    private Network mNetwork = null;
    private SkuEnvironment mEnvironment = null;

    private List<IAPSku> mSkuList = null;
    private OnSkuListener mSkulistener = null;

    private String mVersion = null;
    private String mGameCode = "";
    private String mStoreCode = "";
    private String mNationCode = "";
    private String mLangCode = "";
    private String mSkuInfo = "";
    /**
     * Keeps its last value between queries: a kindType given in one parameter stays in effect for
     * later queries that omit it.
     */
    private String mKindType = "D";

    private boolean mUseVersion = false;

    public SkuManager(Context context) {
        mContext = context;
        if (mNetwork == null) {
            mNetwork = new Network(mContext);
        }
        if (mSkuList == null) {
            mSkuList = new ArrayList<IAPSku>();
        }
        if (mEnvironment == null) {
            mEnvironment = SkuEnvironment.getInstance(mContext);
        }
    }

    /**
     * A reply counts as successful only with error code 0 and a non-empty body; everything else
     * goes to the cache fallback or is reported as a server error.
     */
    private OnSkuListCallback mListCallback = new OnSkuListCallback() {
        @Override
        public void onSkuList(int errorCode, String response) {
            IAP.logIAP(TAG, "mListCallback Result : " + errorCode);
            IAPResult result = null;
            if (errorCode == 0 && response != null
                    && response.length() > 0) {
                result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);

                // The list is cleared before parsing, so on a JSON error it holds only the items
                // parsed before the failure, and these are still passed to the listener with
                // MARKET_ERROR.
                mSkuList.clear();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObj = array.getJSONObject(i);
                        IAPSku skuItem = new IAPSku(jObj);
                        mSkuList.add(skuItem);
                    }

                    if (!mUseVersion || mVersion == null) {
                        mVersion = "STATICVERSION";
                    }

                    // Only a non-empty list of kind "D" is cached, keyed by store code, so an
                    // empty array never overwrites an earlier cached list.
                    if (mSkuList.size() > 0 && mKindType.equalsIgnoreCase("D")) {
                        CacheManager.saveSkuList(mContext, mStoreCode, response);
                    }
                } catch (JSONException e) {
                    result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
                }
            } else if (mKindType.equalsIgnoreCase("D")
                    && CacheManager.isSkuList(mContext, mStoreCode)) {
                // A failed request with kind "D" and a cached list for this store is reported as
                // OK with the cached items; the list object is replaced, not refilled.
                mSkuList.clear();
                IAP.logIAP(TAG, "use cached sku list.");
                mSkuList = CacheManager.loadSkuList(mContext, mStoreCode);
                result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);

            } else {
                // Here mSkuList is left untouched, so the listener receives whatever the previous
                // query produced.
                result = new IAPResult(errorCode, "Server Error");
            }
            mSkulistener.onSkuList(result, mSkuList);
        }
    };

    /**
     * Returns true only when param parses as a JSON object with a non-empty gameCode and a
     * non-empty store code, either given as storeCd or taken from IAP.getStoreType(). For example,
     * {"gameCode":"g1"} with store type "s" becomes {"gameCode":"g1","storeCd":"s","kindType":"D"}
     * plus nation and language codes, stored in mSkuInfo.
     */
    private boolean checkDefaultSkuInfo(String param) {
        if (param != null && param.length() > 0) {
            try {
                JSONObject jsonObj = new JSONObject(param);
                if (!jsonObj.has("gameCode")) {
                    return false;
                } else {
                    mGameCode = jsonObj.optString("gameCode");
                    if (mGameCode.length() <= 0) return false;
                }

                if (!jsonObj.has("storeCd")) {
                    mStoreCode = IAP.getStoreType();
                    if (mStoreCode == null || mStoreCode.length() <= 0) return false;

                    jsonObj.put("storeCd", mStoreCode);
                } else {
                    mStoreCode = jsonObj.optString("storeCd");
                    if (mStoreCode.length() <= 0) return false;
                }

                if (jsonObj.has("kindType")) {
                    mKindType = jsonObj.optString("kindType");
                }

                jsonObj.put("kindType", mKindType);

                mSkuInfo = defaultDeviceInfo(jsonObj.toString());
                IAP.logIAP(TAG, "mSkuInfo : " + mSkuInfo);
                return true;
            } catch (JSONException e) {
                // Any JSON error, including one thrown from defaultDeviceInfo, makes the check
                // fail.
                return false;
            }
        }
        return false;
    }

    /**
     * Missing or empty nationCd and languageCd are replaced by the device's country and culture
     * codes; non-empty values are kept as given.
     */
    private String defaultDeviceInfo(String param) throws JSONException {
        DeviceInfo info = DeviceManager.getDeviceLocaleInfo(mContext);
        JSONObject jsonObj = new JSONObject(param);
        if (!jsonObj.has("nationCd")) {
            mNationCode = info.getDeviceContry();
            jsonObj.put("nationCd", mNationCode);
        } else {
            mNationCode = jsonObj.optString("nationCd");
            if(mNationCode.length() <= 0){
                //Edit nation code default.
                mNationCode = info.getDeviceContry();
                jsonObj.remove("nationCd");
                jsonObj.put("nationCd", mNationCode);
            }
        }

        if (!jsonObj.has("languageCd")) {
            mLangCode = info.getCultureCode();
            jsonObj.put("languageCd", mLangCode);
        } else {
            mLangCode = jsonObj.optString("languageCd");
            if(mLangCode.length() <= 0){
                //Edit language code default.
                mLangCode = info.getCultureCode();
                jsonObj.remove("languageCd");
                jsonObj.put("languageCd", mLangCode);
            }
        }

        return jsonObj.toString();
    }

    public void querySkuList(boolean useCache, String param, OnSkuListener listener) {
        // Both early exits report synchronously with a null list, send no request and leave
        // mSkulistener unchanged.
        if (true == mEnvironment.isError()) {
            listener.onSkuList(
                    new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                            "Sku environment value is unknown"), null);
            return;
        }
        if (!checkDefaultSkuInfo(param)) {
            listener.onSkuList(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }
        mSkulistener = listener;
        IAP.logIAP(TAG, "URL (" + IAP.getZone() + ") : " + mEnvironment.getSkuListUrl());
        mNetwork.sendSkuList(mEnvironment.getSkuListUrl(), mSkuInfo, mListCallback);
    }
}
