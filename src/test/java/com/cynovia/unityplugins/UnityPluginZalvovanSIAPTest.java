/*
 * Exercises the billing plug-in's static entry points under Robolectric against a local
 * PlatformServer, checking what the plug-in sends to Unity through heard and UnityPlayer.messages.
 * Each test starts from a fresh SRNativeActivity whose meta-data points the SKU host at the local
 * server, with the store set up and the once-per-process SKU-list flag reset. The helpers build on
 * each other: open calls SelectPaymentMethod and shows the web payment page, choose picks a store
 * or closes the page, and purchase then calls Purchase with a game-server order.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarotia.billing.DataManager;
import com.quarotia.billing.helper.WvHelper;
import com.quarotia.billing.impl.PurchaseImpl;
import com.quarotia.billing.network.NetworkConnector;
import com.quarotia.billing.plugins.alipay.alipayIAP;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.webview.OfficialCNWebView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.ffightgm.R;
import com.zalvovan.ffightgm.wxapi.WXPayEntryActivity;
import com.zalvovan.host.ExampleHost;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;

import static com.cynovia.unityplugins.UnityPluginZalvovanSTest.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The billing jobs as Unity calls them: UnityPluginZalvovanSIAP's static methods. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginZalvovanSIAPTest {
    /**
     * The prefix of every expected Unity message; the method name and its argument follow it.
     */
    static final String TO = "Plugin Callback Object.";
    /**
     * The launcher activity built for each test; the payment pages are started from it.
     */
    Activity app;

    @Before
    public void start() throws Exception {
        // The manifest names PlatformServer.PORT; the server takes another port when it is busy.
        String url = PlatformServer.start().url();
        app = Robolectric.buildActivity(SRNativeActivity.class).setup().get();
        // Overwriting the meta-data in the shadow package info makes the plug-in read the live
        // server's URL as its SKU host.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.quarotia.billing.sku.host", url);
        // The tests rely on this call: IAP.getStoreType() is already "officialcn" when they run.
        UnityPluginZalvovanSIAP.InitIAP(false);
        // RequestSkuList asks once per process: another class's sign-in (the bridge's) may have asked.
        java.lang.reflect.Field asked = UnityPluginZalvovanSIAP.class.getDeclaredField("m_isSkuListRequested");
        asked.setAccessible(true);
        asked.set(null, false);
        heard(0);
        // Emptying the recorded messages lets each test's asserts see only its own messages.
        UnityPlayer.messages.clear();
    }

    /** SelectPaymentMethod: the payment page it opens. */
    OfficialCNWebView open(String itemId) throws Exception {
        // SelectPaymentMethod only starts an intent; building OfficialCNWebView from that intent
        // is what shows the page.
        UnityPluginZalvovanSIAP.SelectPaymentMethod(itemId);
        heard(0);
        OfficialCNWebView page = Robolectric.buildActivity(OfficialCNWebView.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webview_webview);
        // The loaded URL must carry the item id, the game code, the zh-CN language code and a
        // preStoreType parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("?itemId=" + itemId + "&gameCd=YOUR_GAME_CODE&languageCd=ZH-CN&preStoreType="));
        return page;
    }

    /** The page's window.IAP.selectStoreType(store), or its close button (null) or the back key ("back"). */
    OfficialCNWebView choose(String itemId, String store) throws Exception {
        OfficialCNWebView page = open(itemId);
        WebView web = page.findViewById(R.id.webview_webview);
        // "back" sends a full key press, down then up; null clicks the close view; any other value
        // calls the bridge registered as "IAP" the same way the page's script would.
        if ("back".equals(store)) {
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (store == null)
            page.findViewById(R.id.webview_close).performClick();
        else
            ((OfficialCNWebView.PaymentBridge) shadowOf(web).getJavascriptInterface("IAP")).selectStoreType(store, "");
        heard(0);
        return page;
    }

    /** The page's choice of store, then Purchase with the game server's order (its "desc"). */
    void purchase(String itemId, String store, String order) throws Exception {
        choose(itemId, store);
        // Clearing after the choice leaves only Purchase's messages to assert on.
        UnityPlayer.messages.clear();
        // For gem_60 with the order "transactionId":"1001", the argument is
        // {"desc":{"resCode":0,"productId":"gem_60","transactionId":"1001"}}.
        UnityPluginZalvovanSIAP.Purchase("player-1", "{\"desc\":{\"resCode\":0,\"productId\":\"" + itemId + "\"," + order + "}}");
    }

    @Test
    public void initCreatesTheStoreAndZoneIsSet() throws Exception {
        // IAPSetZone is expected to send nothing to Unity; the zone is only stored, and it is read
        // back through IAP.
        UnityPluginZalvovanSIAP.IAPSetZone("real");
        assertEquals(0, heard(0).size());
        assertEquals("officialcn", IAP.getStoreType());
        assertEquals("real", IAP.getZone());
    }

    @Test
    public void productsComeFromThePlatform() throws Exception {
        UnityPluginZalvovanSIAP.RequestSkuList("player-1");
        // The expected reply has one object per item, with its currency, its plain price and its
        // formatted price.
        assertEquals(TO + "OnGetProducts([{\"itemid\":\"gem_60\",\"localcurrency\":\"CNY\",\"price\":\"6\",\"formattedPrice\":\"RMB6\"},"
                + "{\"itemid\":\"gem_300\",\"localcurrency\":\"CNY\",\"price\":\"30\",\"formattedPrice\":\"RMB30\"}])", heard(1).get(0));
    }

    @Test
    public void thePagesChoiceIsThePaymentMethod() throws Exception {
        // Choosing a store finishes the page and reports the store name once.
        assertTrue(choose("gem_60", "alipay").isFinishing());
        assertEquals(List.of(TO + "OnSelectPaymentMethod(alipay)"), heard(1));

        UnityPlayer.messages.clear();
        // Closing by the button or by the back key counts as no choice: the page finishes and a
        // failure is sent.
        OfficialCNWebView closed = choose("gem_60", null);
        assertTrue(closed.isFinishing());
        assertEquals(List.of(TO + "OnSelectPaymentMethodFail()"), heard(1));

        UnityPlayer.messages.clear();
        assertTrue(choose("gem_60", "back").isFinishing());
        assertEquals(List.of(TO + "OnSelectPaymentMethodFail()"), heard(1));
    }

    @Test
    public void aResourceThatFailsLeavesThePageShown() throws Exception {
        WebView web = open("gem_60").findViewById(R.id.webview_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // Every method of this proxy returns false, so isForMainFrame() reports a subresource such
        // as an image, not the page itself.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (request, method, args) -> false);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client sees the usual order of start, a failed host lookup, then finish; the web
        // view must still be visible afterwards.
        client.onPageStarted(web, url, null);
        client.onReceivedError(web, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        client.onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void aPaymentViewIsUsedAgainAfterDispose() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        WvHelper helper = new WvHelper(host);
        helper.init(host, null, true);
        host.setContentView(helper);
        // Initialising the helper again after dispose must leave exactly one child and a visible
        // web view, so a reused helper can still show a page.
        helper.dispose();
        helper.init(host, null, true);
        assertEquals(1, helper.getChildCount());
        assertEquals(View.VISIBLE, ExampleHost.webView(helper).getVisibility());
    }

    @Test
    public void getRequestsKeepTheirUrlAndItsQuery() throws Exception {
        PlatformServer server = PlatformServer.start();
        // This route echoes the GET query back as a JSON object.
        server.route("/echo", request -> PlatformServer.Reply.json(new JSONObject(request.query)));
        // The base URL already has its own query, which must be kept, with execute's parameters
        // added to it.
        NetworkConnector connector = new NetworkConnector(server.url() + "/echo?serviceCode=iap", "GET");
        assertEquals("{\"serviceCode\":\"iap\",\"zone\":\"real\"}", connector.execute(Map.of("zone", "real")));
        // A second call on the same connector carries only its own parameters: "zone" from the
        // first call is gone.
        assertEquals("{\"serviceCode\":\"iap\",\"version\":\"1\"}", connector.execute(Map.of("version", "1")));
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        // The Alipay order carries the app id and the signed orderInfo string that the SDK pays
        // with.
        purchase("gem_60", "alipay", "\"transactionId\":\"1001\",\"applicationId\":\"2021000000000001\","
                + "\"orderInfo\":\"app_id=2021000000000001&method=alipay.trade.app.pay&sign=s1\"");
        heard(0);
        // The plug-in starts alipayIAP with the product id; building that activity is what runs
        // the payment.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals("gem_60", pay.getStringExtra("productId"));
        // The Alipay SDK's PayTask answers unpaid: under Robolectric's clock (under 3 s since boot)
        // its repeat-request guard answers resultStatus 5000, which the plug-in reports as failed.
        Robolectric.buildActivity(alipayIAP.class, pay).setup();
        // The transaction id comes back as the number 1001, though it was sent as a string, and
        // the failure code is 18.
        assertEquals(List.of(TO + "OnPurchaseFailed({\"transactionId\":1001,\"error\":18})"), heard(1));
    }

    @Test
    public void weChatPayAnswersUnpaid() throws Exception {
        purchase("gem_300", "wechatpay", "\"transactionId\":\"1002\",\"applicationId\":\"wx0000000000000001\","
                + "\"partnerId\":\"1900000001\",\"prepayId\":\"wx1700\",\"nonceStr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"");
        // WeChat is not installed: NEED_WECHAT_APP.
        assertEquals(List.of(TO + "OnPurchaseFailed({\"transactionId\":1002,\"error\":21})"), heard(1));

        // WeChat's answer (the user cancelled) to WXPayEntryActivity, sent the way WeChat sends it.
        PayResp resp = new PayResp();
        // The user-cancel code is expected to reach Unity as error 5 for the same transaction.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        // send targets WXPayEntryActivity in this app; the test then builds that activity from the
        // intent it started.
        assertTrue(MMessageActV2.send(app, args));
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The second message is the cancel's failure for transaction 1002.
        assertEquals(TO + "OnPurchaseFailed({\"transactionId\":1002,\"error\":5})", heard(2).get(1));
    }

    @Test
    public void remainingTransactionsAndConsume() throws Exception {
        // A paid Alipay purchase, stored as the plug-in stores it.
        DataManager.saveTransaction(app, new PurchaseImpl("alipay", "2021000000000001", 1003, "gem_60", "trade-1", "{}", "s1"));
        UnityPluginZalvovanSIAP.GetRemainTransactions();
        List<String> remain = heard(1);
        assertEquals(1, remain.size());
        // Remaining transactions are grouped by store, and each store's list is itself a JSON
        // string, which is why its quotes are escaped.
        assertTrue(remain.get(0).startsWith(TO + "OnGetRemainTransactions({\"alipay\":\"[{\\\"transactionId\\\":\\\"1003\\\""));

        UnityPlayer.messages.clear();
        // Result 0 for transaction 1003 consumes it; the plug-in answers with the consumed ids.
        UnityPluginZalvovanSIAP.Consume("{\"resCode\":0,\"results\":[{\"transactionId\":\"1003\",\"result\":0}]}", true);
        assertEquals(List.of(TO + "OnConsume([{\"transactionId\":\"1003\"}])"), heard(1));

        UnityPlayer.messages.clear();
        UnityPluginZalvovanSIAP.GetRemainTransactions();
        // A consumed transaction is no longer stored, and with nothing left the parentheses are
        // empty rather than holding an empty object.
        assertEquals(List.of(TO + "OnGetRemainTransactions()"), heard(1));
    }
}
