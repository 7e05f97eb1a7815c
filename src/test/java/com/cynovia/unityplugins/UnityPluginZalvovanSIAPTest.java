package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.quarotia.billing.plugins.alipay.alipayIAP;
import com.quarotia.billing.webview.OfficialCNWebView;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.ffightgm.R;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginZalvovanSIAPTest {
    Activity app;

    @Before
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final java.net.ProxySelector def = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            public java.util.List<java.net.Proxy> select(java.net.URI u) { System.out.println("CONNECT " + u); return def.select(u); }
            public void connectFailed(java.net.URI u, java.net.SocketAddress a, java.io.IOException e) { System.out.println("FAILED " + u + " " + e); }
        });
        PlatformServer.start();
        app = Robolectric.buildActivity(SRNativeActivity.class).setup().get();
        UnityPluginZalvovanSIAP.InitIAP(true);
        idle();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void explore() throws Exception {
        UnityPluginZalvovanSIAP.RequestSkuList("player1");
        idle();
        System.out.println("MSGS " + UnityPlayer.messages);
        UnityPluginZalvovanSIAP.SelectPaymentMethod("gem_60");
        idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        System.out.println("PAGE " + page);
        OfficialCNWebView web = Robolectric.buildActivity(OfficialCNWebView.class, page).setup().get();
        WebView wv = web.findViewById(R.id.webview_webview);
        System.out.println("URL " + shadowOf(wv).getLastLoadedUrl());
        ((OfficialCNWebView.PaymentBridge) shadowOf(wv).getJavascriptInterface("IAP")).selectStoreType("alipay", "");
        idle();
        System.out.println("MSGS " + UnityPlayer.messages);
        UnityPluginZalvovanSIAP.Purchase("player1", "{\"desc\":{\"resCode\":0,\"transactionId\":\"1001\",\"applicationId\":\"2021000000000001\",\"productId\":\"gem_60\",\"orderInfo\":\"app_id=2021000000000001&biz_content=%7B%22out_trade_no%22%3A%221001%22%7D&method=alipay.trade.app.pay&sign=abc\"}}");
        idle();
        Intent pay = shadowOf(app).getNextStartedActivity();
        System.out.println("PAY " + pay + " " + pay.getExtras());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        Robolectric.buildActivity(alipayIAP.class, pay).setup();
        for (int i = 0; i < 15; i++) { idle(); if (UnityPlayer.messages.toString().contains("OnPurchase")) break; }
        System.out.println("MSGS " + UnityPlayer.messages);
        System.out.println("NEXT " + shadowOf(app).getNextStartedActivity());
        UnityPluginZalvovanSIAP.SelectPaymentMethod("gem_300");
        idle();
        web = Robolectric.buildActivity(OfficialCNWebView.class, shadowOf(app).getNextStartedActivity()).setup().get();
        wv = web.findViewById(R.id.webview_webview);
        System.out.println("URL " + shadowOf(wv).getLastLoadedUrl());
        ((OfficialCNWebView.PaymentBridge) shadowOf(wv).getJavascriptInterface("IAP")).selectStoreType("wechatpay", "");
        idle();
        UnityPluginZalvovanSIAP.Purchase("player1", "{\"desc\":{\"resCode\":0,\"transactionId\":\"1002\",\"applicationId\":\"wx0000000000000001\",\"productId\":\"gem_300\",\"partnerId\":\"1900000001\",\"prepayId\":\"wx17000000000000000000000000000000\",\"nonceStr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}}");
        idle();
        System.out.println("NEXT " + shadowOf(app).getNextStartedActivity());
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        System.out.println("SENT " + com.tencent.mm.opensdk.channel.MMessageActV2.send(app.getApplication(), args));
        Intent answer = shadowOf(app.getApplication()).getNextStartedActivity();
        System.out.println("ANSWER " + answer + " " + answer.getExtras());
        Robolectric.buildActivity(com.zalvovan.ffightgm.wxapi.WXPayEntryActivity.class, answer).setup();
        idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) { System.out.println("THREAD " + t.getName()); for (StackTraceElement e : t.getStackTrace()) if (e.getClassName().startsWith("com.alipay") || e.getClassName().startsWith("com.quarotia")) System.out.println("   " + e); }
    }
}
