package com.quarotia.uiview.chinarnauth;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.uiview.ChinaRNAuth;

import java.util.Locale;
import java.util.UUID;

public class ChinaRNAuthWebViewClient extends WebViewClient{
    private static final String TAG = ChinaRNAuthWebViewClient.class.getName();

    public static final String COMMONWEBVIEW_SCHEME = "commonwebview";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    public static final String CLICK_HOST = "click";
    public static final String DEEPLINK_PATH = "/deeplink";
    public static final String AUTHENTICCATION_SUCCESS = "authenticationSuccess";
    public static final String AUTHENTICCATION_CANCEL = "authenticationCancel";

    private Activity activity;
    private ChinaRNAuthLayout layout;
    private ChinaRNAuth.ShowAuthenticationListener showAuthenticationListener;
    /**
     * Set by onReceivedError during a load; onPageFinished hands it to the layout to choose
     * between the page and the error view.
     */
    private boolean isError = false;
    private String trackingId;

    public ChinaRNAuthWebViewClient(Activity activity, ChinaRNAuthLayout layout,
                                    ChinaRNAuth.ShowAuthenticationListener showAuthenticationListener) {
        this.activity = activity;
        this.layout = layout;
        this.showAuthenticationListener = showAuthenticationListener;
        // A random UUID with its dashes removed and upper-cased, 32 hex characters, fixed for this
        // client's lifetime and sent with each purchase deep link.
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);

        isError = false;

        layout.setProgressBar(View.VISIBLE);
        layout.setFloatingBack(view);
        layout.setBackForward(view);
        layout.setStop();

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);

        isError = false;

        // Checks run in order. A custom-scheme URL that also contains an authentication keyword is
        // handled by its scheme branch and never closes the layout.
        if (url.startsWith(COMMONWEBVIEW_SCHEME)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host.equals(CLICK_HOST)) {
                String path = uri.getPath();
                if (path.equals(DEEPLINK_PATH)) {
                    String deeplinkUrl = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(deeplinkUrl)) {
                        ChinaRNAuthDeepLinkManager.startDeepLink(Uri.parse(deeplinkUrl));
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }
            }
            // Returns true for any commonwebview URL, whatever its host or path, so the WebView
            // never tries to load it.
            return true;
        } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host.equals(CLICK_HOST)) {
                purchase(uri);
            }
            return true;
        } else if (url.contains(AUTHENTICCATION_SUCCESS)) {
            Result result = new Result(0, 0, "success");
            layout.close(result);
            return true;
        } else if (url.contains(AUTHENTICCATION_CANCEL)) {
            Result result = new Result(131073, -6402104, "User canceled");
            layout.close(result);
            return true;
        }

        // Any other URL falls through to the default handling, so the WebView loads it itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);

        // The error view is chosen first, from the isError state gathered during this load, before
        // the progress bar hides and the buttons and title update.
        layout.setErrorView(isError);
        layout.setProgressBar(View.GONE);
        layout.setFloatingBack(view);
        layout.setBackForward(view);
        layout.setRefresh();
        layout.setTitle(view);

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);

        isError = true;

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    private void purchase(Uri uri) {
        // getQueryParameter returns null when productCode is absent, and that value is passed on
        // as is.
        String productCode = uri.getQueryParameter("productCode");

        Uri deepLinkUri = ChinaRNAuthDeepLinkManager.getPurchaseUri(trackingId, productCode);
        ChinaRNAuthDeepLinkManager.startDeepLink(deepLinkUri);
    }
}
