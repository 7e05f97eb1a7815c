package com.alipay.sdk;

/**
 * The Alipay SDK's R class, which an Android build writes for the AAR with the app's ids. aapt
 * packs the AAR's resources (pom.xml); res/values/billing.xml pins these ids. Only the strings
 * the SDK's classes read.
 */
public final class R {
    public static final class string {
        public static final int alipay_standard_sdk_loading = 0x7f0b0060;
        public static final int alipay_standard_sdk_loading_go_auth = 0x7f0b0061;
        public static final int alipay_standard_sdk_loading_go_pay = 0x7f0b0062;
    }
}
