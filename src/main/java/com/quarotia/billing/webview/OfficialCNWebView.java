/*
 * Shows a payment-method selection page in a WebView and reports the user's choice through
 * IAP.onSelectPaymentMethod. openOfficialCnWebView stores the calling activity in a static field
 * and starts this activity with item, game and previous store extras. onCreate picks the page URL,
 * then initWebView builds the query string, wires the close button, error view and JavaScript
 * bridge, and loads the page. The activity ends either through the bridge's selectStoreType, which
 * reports the chosen store or an exception result, or through the close button or back key, which
 * report a cancelled purchase.
 */
package com.quarotia.billing.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quarotia.billing.helper.Utility;
import com.quarotia.billing.refer.Gmc2List;
import com.quarotia.billing.refer.IAP;
import com.quarotia.billing.refer.IAPResult;

public class OfficialCNWebView extends Activity {
    private static final String TAG = "OfficialCNWebView";
    /**
     * Set by openOfficialCnWebView and used in initWebView to build a WebView, so this activity
     * expects to be started through that method.
     */
    private static Activity mActivity;
    private WebView webView;
    private ProgressBar progressBar;
    private Button stopButton;

    private String officialCnUrl = OFFICIAL_CN_URL_REL;
    private static final String OFFICIAL_CN_URL_REL = "https://webpay.billing.example/webpay/main";
    private static final String OFFICIAL_CN_URL_DEV = "https://cpdev-webpay.billing.example/webpay/main";

    private View errorView;
    /**
     * Set by the error callbacks and read when the page finishes, so a failed load ends with the
     * error view shown instead of the page.
     */
    private boolean isError = false;

    private static final String PARAM_LANGUAGE_CODE = "languageCd=";
    private static final String PARAM_GAME_CODE = "gameCd=";
    private static final String PARAM_ITEM_ID = "itemId=";

    private static final String VALUE_LANGUAGE_CODE = "ZH-CN";

    private static final String PARAM_PREVIOUS_STORE_TYPE = "preStoreType=";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IAP.logIAP(TAG, "onCreate");

        String itemId = "";
        String gameCode = "";
        String preStoreType = "";

        // Without extras the values stay empty; a missing key yields null, which the URL
        // concatenation writes out as the text "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            itemId = extras.getString("itemId");
            gameCode = extras.getString("gameCode");
            preStoreType = extras.getString("preStoreType");
        }

        // A non-empty configured URL wins, then the development URL for the dev zone, otherwise
        // the release URL set at field initialisation.
        if(!Utility.isEmpty(Gmc2List.getValue("officialcn_url"))){
            officialCnUrl = Gmc2List.getValue("officialcn_url");
        } else if(IAP.getZone().equalsIgnoreCase("dev")){
            officialCnUrl = OFFICIAL_CN_URL_DEV;
        }
        initWebView(preStoreType, itemId, gameCode);
    }

    /** The back key closes the page as its close button does. */
    @Override
    public void onBackPressed() {
        stopButton.performClick();
    }

    public static void openOfficialCnWebView(Activity context, String preStoreType, String itemId, String gameCode)
    {
        Intent intent = new Intent(context, OfficialCNWebView.class);
        intent.putExtra("preStoreType", preStoreType);
        intent.putExtra("itemId", itemId);
        intent.putExtra("gameCode", gameCode);

        mActivity = context;
        context.startActivity(intent);
    }

    private void initWebView(String preStoreType, String itemId, String gameCode) {
        // Layout and view ids are looked up by name at runtime, so the host app must provide
        // resources with these exact names.
        this.setContentView(getResources().getIdentifier("activity_officialcn", "layout", getPackageName()));
        this.webView = new WebView(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(lp);

        webView = (WebView) findViewById(getResources().getIdentifier("webview_webview", "id", getPackageName()));
        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("webview_progressbar", "id", getPackageName()));
        stopButton = (Button) findViewById(getResources().getIdentifier("webview_close", "id", getPackageName()));
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports a cancelled purchase with no store type or value before
                // finishing.
                IAP.onSelectPaymentMethod(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null, null);
                OfficialCNWebView.this.finish();
            }
        });

        errorView = findViewById(getResources().getIdentifier("error_layout", "id", getPackageName()));
        // Tapping the error view reloads the page; onPageStarted then clears the error flag and
        // shows the WebView again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IAP.logIAP(TAG, "errorView click");
                if (webView != null) {
                    webView.reload();
                }
            }
        });

        // Example: with itemId "i1", gameCode "g1" and no previous store this gives officialCnUrl
        // + "?itemId=i1&gameCd=g1&languageCd=ZH-CN&preStoreType="; the preStoreType key is always
        // present, its value only when non-empty.
        String loadUrl = officialCnUrl + "?" + PARAM_ITEM_ID + itemId + "&" + PARAM_GAME_CODE + gameCode
                + "&" + PARAM_LANGUAGE_CODE + VALUE_LANGUAGE_CODE + "&" + PARAM_PREVIOUS_STORE_TYPE;
        if(!Utility.isEmpty(preStoreType)){
            loadUrl += preStoreType;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts call the bridge as IAP.selectStoreType(storeType, gmcValue).
        webView.addJavascriptInterface(new PaymentBridge(this), "IAP");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each new load starts from a clean state with the progress bar visible.
                isError = false;
                setWebView(isError, View.VISIBLE);
            }
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hides the progress bar and shows either the page or the error view according to
                // the flag set during loading.
                setWebView(isError, View.INVISIBLE);
            }

            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                IAP.logIAP(TAG, "onReceivedError : " + failingUrl);
                isError = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(23)
            public void onReceivedError(final WebView view, WebResourceRequest req,
                                        WebResourceError rerr) {
                // Only the page itself failing shows the error view, not one of its resources.
                if (!req.isForMainFrame()) return;
                // Redirect to deprecated method, so you can use it in all SDK
                // versions
                isError = true;
                // Passes the configured page URL as the failing URL rather than the request's own
                // URL; the flag is already set, so both error paths lead to the same view.
                onReceivedError(view, rerr.getErrorCode(), rerr
                        .getDescription().toString(), officialCnUrl);
                super.onReceivedError(view, req, rerr);
            }
        });
        webView.loadUrl(loadUrl);
        IAP.logIAP(TAG, "webview url : " + loadUrl);
    }

    /**
     * On error the WebView is hidden and its loading stopped while the error view takes its place;
     * otherwise the reverse.
     */
    private void setWebView(boolean isError, int progressVisibile){
        progressBar.setVisibility(progressVisibile);
        if(isError){
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            webView.stopLoading();
        } else {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    public class PaymentBridge {
        private Context mContext;

        /**
         * Created in initWebView on the UI thread, so posting to it moves bridge calls, which
         * arrive on a WebView background thread, onto the UI thread before they touch IAP or
         * finish the activity.
         */
        private final Handler handler = new Handler();

        PaymentBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void selectStoreType(final String storeType, final String gmcValue) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // An empty store type reports EXCEPTION_OCCURE with no store; otherwise the
                    // store type and value are passed on with RESPONSE_OK, and the page closes in
                    // either case.
                    if(Utility.isEmpty(storeType)){
                        IAP.onSelectPaymentMethod(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null, null);
                    } else {
                        IAP.onSelectPaymentMethod(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), storeType, gmcValue);
                    }
                    OfficialCNWebView.this.finish();
                }
            });
        }
    }
}
