/*
 * Shows the customer support page in a dialog that keeps one WebView created in onCreate.
 * initViews sets the content layout, moves the WebView into its frame and rebinds all views and
 * listeners; onCreate and onConfigurationChanged both call it, so relayout keeps the loaded page.
 * The WebView client tracks errors and progress and refreshes the views after each page, and turns
 * commonwebshop links into purchase deep links. The chrome client keeps one pending file chooser
 * callback, which onActivityResult or dismiss answers once. The owning activity must pass its
 * results to onActivityResult for a chooser to complete.
 */
package com.quarotia.uiview.customersupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarotia.Log;
import com.quarotia.uiview.CustomerSupportViewConfiguration;
import com.quarotia.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer support page in a dialog: nm_customersupport_view, or nm_customersupport_dimmed_view
 * with useDim, holding the WebView, a title bar with the close button, a progress bar, a
 * tap-to-reload error view, the floating back button and the "not show today" bar. A file input
 * on the page opens a chooser whose answer comes back through onActivityResult (request code
 * 40828). The "not show today" entry is saved under the page URL, which CustomerSupport checks.
 */
public class CustomerSupportDialog extends Dialog {
    private static final String TAG = CustomerSupportDialog.class.getName();
    public static final int FILE_CHOOSER_REQUEST_CODE = 40828;
    private static final String COMMONWEBSHOP_SCHEME = "commonwebshop";

    private final Activity activity;
    private final String url;
    private final CustomerSupportViewConfiguration configuration;
    /**
     * 32 uppercase hex characters from a random UUID with its hyphens removed, made once per
     * dialog and sent with every purchase deep link it opens.
     */
    private final String trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

    private WebView webView;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private View errorView;
    private Button floatingBackButton;
    private boolean isError;
    private ValueCallback<Uri[]> filePathCallback;

    public CustomerSupportDialog(Activity activity, int theme, String url, CustomerSupportViewConfiguration configuration) {
        super(activity, theme);
        // Window features must be requested before any content is set, which is why this happens
        // in the constructor, ahead of initViews.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background lets the layout's own shape and dim show through.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        // Text zoom is pinned at 100 percent, so the page keeps its own text size.
        webView.getSettings().setTextZoom(100);
        webView.setWebViewClient(new CustomerSupportWebViewClient());
        webView.setWebChromeClient(new CustomerSupportWebChromeClient());
        initViews();
        // With useLocalData nothing is loaded here, and the WebView starts out blank.
        if (!configuration.isUseLocalData()) {
            webView.loadUrl(url);
        }
    }

    /** Lays the views out again for the new orientation; the page stays loaded. */
    public void onConfigurationChanged() {
        initViews();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or no pending chooser, are ignored. On RESULT_OK with data the
        // picked URI goes back in a one-element array; any other result sends null, which the page
        // takes as a cancel. The callback is cleared so it is never answered twice.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            Uri file = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            filePathCallback.onReceiveValue(file == null ? null : new Uri[] {file});
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // webView is null once the dialog has been dismissed.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A chooser still open when the dialog closes is answered with null, so the page is not
        // left waiting.
        onActivityResult(FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private View find(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), name));
    }

    private void initViews() {
        // Each call builds fresh views, so every field and listener below is rebound against the
        // new content.
        setContentView(Utils.getLayoutId(activity.getApplicationContext(),
                configuration.isUseDim() ? "nm_customersupport_dimmed_view" : "nm_customersupport_view"));

        find("nm_customersupport_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        find("nm_customersupport_titlebar").setVisibility(configuration.isUseTitleBar() ? View.VISIBLE : View.GONE);
        titleTextView = (TextView) find("nm_customersupport_title");
        // One stroke color serves the title bar line and, when dimmed, the frame border.
        int strokeColor = parseColor(configuration.getStrokeColor());
        find("nm_customersupport_title_stroke_view").setBackgroundColor(strokeColor);
        if (configuration.isUseDim()) {
            // The dimmed stroke view's background must be a GradientDrawable. The border is 6 dp
            // converted to pixels for the device.
            GradientDrawable stroke = (GradientDrawable) find("nm_customersupport_dimmed_stroke_view").getBackground();
            stroke.setStroke(Utils.dpToPixel(6.0F, getContext()), strokeColor);
        }

        // The WebView may still belong to the previous layout's frame, and addView throws if it
        // has a parent.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        ((FrameLayout) find("nm_customersupport_webview")).addView(webView, 0);

        errorView = find("nm_customersupport_error_layout");
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        floatingBackButton = (Button) find("nm_customersupport_floating_back");
        floatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        progressBar = (ProgressBar) find("nm_customersupport_progressbar");
        progressBar.setVisibility(configuration.isUseProgressBar() ? View.VISIBLE : View.GONE);

        find("nm_customersupport_not_show_today").setVisibility(configuration.isUseNotShowToday() ? View.VISIBLE : View.GONE);
        View.OnClickListener notShowToday = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry holds the current date as eight digits (year, month, day) in the
                // default locale, plus the page URL. It is saved and the dialog closes even if a
                // put fails.
                JSONObject transaction = new JSONObject();
                try {
                    transaction.put("date", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
                    transaction.put("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CustomerSupportDataManager.saveTransaction(activity.getApplicationContext(), transaction);
                dismiss();
            }
        };
        find("nm_customersupport_checkbox").setOnClickListener(notShowToday);
        find("nm_customersupport_textview").setOnClickListener(notShowToday);
        // Brings the new views back in line with the page already loaded.
        updateViews();
    }

    /**
     * A null or unparseable color string throws a RuntimeException from Color.parseColor, and
     * #FFCC00 is used instead.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.parseColor("#FFCC00");
        }
    }

    /** Error view, title and floating back button after each page. */
    private void updateViews() {
        errorView.setVisibility(isError ? View.VISIBLE : View.GONE);
        String title = webView.getTitle();
        titleTextView.setText(title == null || title.contains("://") || title.length() > 50 ? "" : title);
        // The floating back button shows only when configured and the page has history to go back
        // to.
        boolean floatingBack = configuration.isUseFloatingBackButton() && webView.canGoBack();
        floatingBackButton.setVisibility(floatingBack ? View.VISIBLE : View.GONE);
    }

    private class CustomerSupportWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The error flag is cleared at each page start; onReceivedError may set it, and
            // onPageFinished shows the result.
            isError = false;
            // When the progress bar is off, it is never made visible here.
            if (configuration.isUseProgressBar()) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            // This is a prefix match on the raw URL. The productCode query parameter and this
            // dialog's trackingId build the purchase URI, and returning true keeps the WebView
            // from loading the link.
            if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
                Uri uri = Uri.parse(url);
                CustomerSupportDeepLinkManager.startDeepLink(
                        CustomerSupportDeepLinkManager.getPurchaseUri(trackingId, uri.getQueryParameter("productCode")));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "onReceivedError : " + failingUrl);
            isError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The bar is hidden at every finish, including failed loads; updateViews then shows
            // the error view if the flag was set.
            progressBar.setVisibility(View.GONE);
            updateViews();
            super.onPageFinished(view, url);
        }
    }

    private class CustomerSupportWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is set even while the bar is GONE.
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            // An earlier request still pending is answered with null first, so only one callback
            // is ever held and none is left unanswered.
            onActivityResult(FILE_CHOOSER_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            filePathCallback = callback;
            // Returning true tells the WebView the app will answer the callback, later through
            // onActivityResult.
            activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
            return true;
        }
    }
}
