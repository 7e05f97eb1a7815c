/*
 * Builds the SKU server endpoint URLs once per process and hands them out through a lazily created
 * singleton. The host comes from manifest meta-data first, then from Gmc2List's "product_url", and
 * finally from the IAP zone, where "dev" or "real" selects a fixed host. Each endpoint path is
 * appended to that host.
 */
package com.quarotia.billing.sku;

import android.content.Context;

import com.quarotia.billing.helper.Utility;
import com.quarotia.billing.refer.Gmc2List;
import com.quarotia.billing.refer.IAP;

public class SkuEnvironment {

    private static final String TAG = "SkuManager";

    private static final String SKU_HOST__DEV = "https://dev-product.example";
    private static final String SKU_HOST__REL = "https://product.example";

    private static final String SKU_HOST_META_KEY = "com.quarotia.billing.sku.host";

    private static final String SKU_URL = "/product/product_list_select";

	private static final String SKU_PRIVATE_URL = "/product/product_list_custom";
	private static final String SKU_PRIVATE_IDS_URL = "/product/product_list_custom_ids";


    /**
     * This flag is static and is only ever set to true, so once host resolution fails it stays set
     * for the process.
     */
    private static boolean isError = false;

    private static final Object lock = new Object();

    private static SkuEnvironment theInstance = null;

    private String mSkuURL = null;
	private String mSkuPrivateURL = null;
    private String mSkuPrivateIdsURL = null;

    private SkuEnvironment(Context context) {
        setHostInfo(context);
    }

    public boolean isError() { return isError; }

    public String getSkuListUrl() { return mSkuURL; }
	public String getSkuPrivateUrl() { return mSkuPrivateURL; }
    public String getSkuPrivateIdsUrl() { return mSkuPrivateIdsURL; }

    private void setHostInfo(Context context) {

        // Manifest로 설정한 경우.
        String hostURL = Utility.getMetaData(context, SKU_HOST_META_KEY);
        // A manifest meta-data value takes priority; the GMC2 value and the zone are consulted
        // only when the meta-data lookup returns null.
        if (hostURL == null) {

            String zone = IAP.getZone();
            String url = Gmc2List.getValue("product_url");

            if (Utility.isEmpty(url) == false) {
                IAP.logIAP(TAG, "URL from GMC2");
                hostURL = url;
            }
            else {
                // 환경설정.
                if (zone.toLowerCase().equalsIgnoreCase("dev")) {
                    hostURL = SKU_HOST__DEV;
                } else if (zone.equalsIgnoreCase("real")) {
                    hostURL = SKU_HOST__REL;
                } else {
                    isError = true;
                    IAP.logIAP(TAG, "SKU Environment Unknown Error : " + zone);
                }
            }

        }

        // In the error case the three URL fields stay null, so every URL getter returns null.
        if (!isError()) {
			mSkuURL = hostURL + SKU_URL;
            mSkuPrivateURL = hostURL + SKU_PRIVATE_URL;
            mSkuPrivateIdsURL = hostURL + SKU_PRIVATE_IDS_URL;

            IAP.logIAP(TAG, "SKU Environment : " + hostURL);
        }

    }

    /**
     * Only the first caller's context is used to build the instance; later calls return that
     * instance regardless of the context they pass.
     */
    public static SkuEnvironment getInstance(Context context) {

        synchronized (lock) {
            if (theInstance == null)  {
                theInstance = new SkuEnvironment(context);
            }
        }

        return theInstance;
    }
}
