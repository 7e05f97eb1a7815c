/*
 * Lists the payment stores the billing layer can target, each returning a type string and a
 * version string. getType(String) resolves a store from its type string and falls back to Cnsdk.
 * getChinaStoreType picks a store from the device's country ISO code and SIM operator code,
 * together with a purchase amount and an optional store read from a JSON string. It uses the type
 * lookup to read that store.
 */
package com.quarotia.billing.refer;

import android.content.Context;
import android.text.TextUtils;

import com.quarotia.billing.helper.DeviceInfo;
import com.quarotia.billing.helper.DeviceManager;
import com.quarotia.billing.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public enum StoreType {
    Dummy           {
        @Override
        public String getType() {
            return "dummy";
        }

        @Override
        public String getVersion() {
            return "ver1.0.0";
        }
    },

    // China
    Qihoo360        {
        @Override
        public String getType() {
            return "qihoo360";
        }

        @Override
        public String getVersion() {
            return "ver1.0.5";
        }
    },
    /**
     * ChinaMM and CMMarket share the type "cmmarket", and ChinaM360 and CM360 share "cm360".
     * Because getType(String) returns the first match in declaration order, those strings always
     * resolve to ChinaMM and ChinaM360.
     */
    ChinaMM         {
        @Override
        public String getType() {
            return "cmmarket";
        }

        @Override
        public String getVersion() {
            return "ver2.2.0";
        }
    },
    CMMarket        {
        @Override
        public String getType() {
            return "cmmarket";
        }

        @Override
        public String getVersion() {
            return "ver2.2.0";
        }
    },
    AliPay          {
        @Override
        public String getType() {
            return "alipay";
        }

        @Override
        public String getVersion() {
            return "ver15.2.8";
        }
    },
    ChinaM360       {
        @Override
        public String getType() {
            return "cm360";
        }

        @Override
        public String getVersion() {
            return "ver1.0";
        }
    },
    CM360           {
        @Override
        public String getType() {
            return "cm360";
        }

        @Override
        public String getVersion() {
            return "ver1.0";
        }
    },
    ChinaMulti      {
        @Override
        public String getType() {
            return "chinamulti";
        }

        @Override
        public String getVersion() {
            return "ver1.0";
        }
    },
    Tencent         {
        @Override
        public String getType() {
            return "tencent";
        }

        @Override
        public String getVersion() {
            return "ver1.6.0b";
        }
    },
    Cosdk           {
        @Override
        public String getType() {
            return "cosdk";
        }

        @Override
        public String getVersion() {
            return "ver1.1.7.134";
        }
    },
    Cnsdk           {
        @Override
        public String getType() {
            return "cnsdk";
        }

        @Override
        public String getVersion() {
            return "1.6.0";
        }
    },
    WeChatPay       {
        @Override
        public String getType() {
            return "wechatpay";
        }

        @Override
        public String getVersion() {
            return "ver4.0.2";
        }
    },
    UnionPay       {
        @Override
        public String getType() {
            return "unionpay";
        }

        @Override
        public String getVersion() {
            return "ver1.0.0";
        }
    },
    OfficialCn       {
        @Override
        public String getType() {
            return "officialcn";
        }

        @Override
        public String getVersion() {
            return "ver1.0.0";
        }
    }
    ;

	private static final String SIM_CHINATC = "46003";
	private static final String SIM_CHINAMM = "46002";
	private static final String SIM_CHINAUC = "46001";

	/**
	 * getChinaStoreType compares simOperatorName against these three codes to decide whether the
	 * operator-specific stores apply.
	 */
	private static final String CHINA_MOBILE_46000 = "46000";
	private static final String CHINA_MOBILE_46002 = "46002";
	private static final String CHINA_MOBILE_46007 = "46007";

	private static final String CHINA_ISO = "cn";

    /**
     * These are inclusive upper bounds on the amount: the Qihoo360 path uses 40 and the other path
     * uses 30.
     */
    private static final int CHINAMM_LIMIT = 30;
    private static final int CHINAM360_LIMIT = 40;

    public abstract String getType();
    public abstract String getVersion();

    /**
     * Returns null for null or empty input. Otherwise it compares the input case-insensitively
     * against each constant's type and returns the first match, so "TENCENT" gives Tencent. Any
     * unmatched string, such as "abc", gives Cnsdk.
     */
    public static StoreType getType(String inputType) {

        StoreType[] storeTypes = StoreType.values();

        if (Utility.isEmpty(inputType)) {
        	IAP.logIAP("IAP", "storeType is null.");
            return null;
        }

        for (int i=0; i<storeTypes.length; ++i) {
            if ( inputType.equalsIgnoreCase( storeTypes[i].getType() ) ) {
            	IAP.logIAP("IAP", "storeType ("+storeTypes[i]+")");
                return storeTypes[i];
            }

        }
        
    	IAP.logIAP("IAP", "storeType ("+storeTypes+")");

        // 기본은 cnsdk.
        return Cnsdk;

    }

    /**
     * The network country ISO is preferred, and the SIM country ISO is used when the network value
     * is null or empty. The data string must hold an integer "amount" and may hold a "storeType"
     * string. The result depends only on whether the original store is Qihoo360, whether the
     * country is "cn", whether the operator matches, and the amount.
     */
    public static StoreType getChinaStoreType(Context context, String data) {

        int salesAmount = 0;
        StoreType origin = null;

        DeviceInfo dInfo = DeviceManager.getDeviceInfo(context);
    	String simOperatorName = dInfo.getSimOperatorName();
    	String simCountryIso = dInfo.getNetworkContryIso();

    	if (simCountryIso == null || simCountryIso.length() <= 0) {
    		simCountryIso = dInfo.getSimContryIso();
    	}

    	if (data != null) {
	    	try {

	    		JSONObject param = new JSONObject(data);
	            // "amount" is read before "storeType", so a missing or non-integer amount jumps to
	            // the catch with salesAmount still 0 and origin still null, even when a storeType
	            // is present.
	            salesAmount = param.getInt("amount");

	            if (param.has("storeType")) {
	                origin = getType(param.getString("storeType"));
	            }

			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}

    	// On the Qihoo360 path, an amount of 1 to 40 in "cn" with a matching operator gives
    	// ChinaM360. For example, 40 gives ChinaM360, while 41 or 0 gives Qihoo360, and so does
    	// any other country or operator.
    	if (origin != null && origin.equals(Qihoo360)) {
            if ((simCountryIso != null && simCountryIso.length() > 0) && (simCountryIso.equalsIgnoreCase(CHINA_ISO))) {
            	if ( !TextUtils.isEmpty(simOperatorName) && (
                        simOperatorName.equals(CHINA_MOBILE_46000) ||
                        simOperatorName.equals(CHINA_MOBILE_46002) ||
                        simOperatorName.equals(CHINA_MOBILE_46007)) &&
                        (salesAmount != 0) &&
                        (salesAmount <= CHINAM360_LIMIT)) {

                    return ChinaM360;
                }
            }
            return Qihoo360;
        }
        else {
            // Without a Qihoo360 origin, a matching operator in "cn" gives ChinaMM for amounts up
            // to 30, including 0, and AliPay above that; for example, 30 gives ChinaMM and 31
            // gives AliPay.
            if ((simCountryIso != null && simCountryIso.length() > 0) && (simCountryIso.equalsIgnoreCase(CHINA_ISO))) {
                if (!TextUtils.isEmpty(simOperatorName) && (
                        simOperatorName.equals(CHINA_MOBILE_46000) ||
                        simOperatorName.equals(CHINA_MOBILE_46002) ||
                        simOperatorName.equals(CHINA_MOBILE_46007))) {
                    // Only amounts up to CHINAMM_LIMIT go to the China Mobile market.
                    if (salesAmount > CHINAMM_LIMIT)
                        return AliPay;
                    else
                        return ChinaMM;
                }
                else {
                    // 위 모든 조건이 만족 하지 않을 경우, Alipay.
                    return AliPay;
                }
            }
        }

    	// Reached when the country code is missing or is not "cn" and the origin is not Qihoo360.
    	return AliPay;
    }
}
