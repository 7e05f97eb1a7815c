/*
 * Takes all its behaviour from wechatpayIAP unchanged, adding no members.
 */
package com.zalvovan.ffightgm.wxapi;

import com.quarotia.billing.plugins.wechatpay.wechatpayIAP;

public class WXPayEntryActivity extends wechatpayIAP {

}
