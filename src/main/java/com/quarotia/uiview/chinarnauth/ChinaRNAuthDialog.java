/*
 * Shows a WebView dialog over the given activity that loads the authentication URL, with a web
 * view client and a chrome client sharing one ChinaRNAuthLayout with the dialog. The constructor
 * sets window features and records the activity's system UI flags. onCreate builds the content
 * layout, a hidden full-screen frame, the layout object and the WebView in that order, then loads
 * the URL unless local data is configured. Back presses first close a custom full-screen view,
 * then step back in WebView history, and only then close the dialog and report a cancel Result.
 * dismiss destroys the WebView and drops the view references.
 */
package com.quarotia.uiview.chinarnauth;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quarotia.Configuration;
import com.quarotia.Result;
import com.quarotia.uiview.ChinaRNAuth;
import com.quarotia.uiview.CustomerSupportViewConfiguration;
import com.quarotia.util.Utils;

public class ChinaRNAuthDialog extends Dialog {
    private static final String TAG = ChinaRNAuthDialog.class.getName();
    private Activity activity;
    private CustomerSupportViewConfiguration configuration;
    private FrameLayout fullScreenFrame;
    ChinaRNAuthLayout layout;
    private ChinaRNAuth.ShowAuthenticationListener showAuthenticationListener;
    /**
     * Decor flags of the activity captured at construction, restored when the dialog gains focus
     * with immersive mode NONE.
     */
    private int systemUiVisibility;
    private String url;
    private ChinaRNAuthWebChromeClient webChromeClient;
    private WebView webView;
    private ChinaRNAuthWebViewClient webViewClient;

    public ChinaRNAuthDialog(Activity activity, String url, CustomerSupportViewConfiguration configuration, ChinaRNAuth.ShowAuthenticationListener showAuthenticationListener) {
        super(activity, Configuration.UIVIEW_DEFAULT_THEME);
        Window window = getWindow();
        if (window != null) {
            // FEATURE_NO_TITLE must be requested before any content is set, so it is done here
            // ahead of onCreate.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.showAuthenticationListener = showAuthenticationListener;
        // Reading the flags needs API 11 or later; below that the field stays 0, and
        // onWindowFocusChanged makes no change.
        if (Build.VERSION.SDK_INT >= 11) {
            this.systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // With local data configured, no URL is loaded here.
        if (this.webView != null && !this.configuration.isUseLocalData()) {
            this.webView.loadUrl(this.url);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are applied on every focus gain; a mode other than NONE or USE leaves the decor
        // flags unchanged.
        if (Build.VERSION.SDK_INT >= 11 && hasFocus) {
            CustomerSupportViewConfiguration.ImmersiveMode mode = this.configuration.getUseImmersiveSticky();
            if (mode == CustomerSupportViewConfiguration.ImmersiveMode.NONE) {
                getWindow().getDecorView().setSystemUiVisibility(this.systemUiVisibility);
            } else if (mode == CustomerSupportViewConfiguration.ImmersiveMode.USE) {
                // immersive sticky: hide navigation and status bars with a stable layout
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The frame is shown only while a custom full-screen view is up.
        if (this.fullScreenFrame != null && this.fullScreenFrame.getVisibility() == View.VISIBLE) {
            this.webChromeClient.onHideCustomView();
        } else if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            // super.onBackPressed cancels the dialog when it is cancelable, which runs the dismiss
            // override below; the listener then receives the user-canceled result.
            super.onBackPressed();
            Result result = new Result(131073, -6402106, "User canceled");
            this.showAuthenticationListener.onShow(result);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Nulling the fields after destroy makes onBackPressed's checks skip the WebView and frame
        // once the dialog is gone.
        if (this.webView != null) {
            this.webView.destroy();
        }
        this.webView = null;
        this.fullScreenFrame = null;
    }

    /**
     * Re-inflates the same layout choice as initViews and hands the existing WebView and frame to
     * initLayout again, so the loaded page is kept without another loadUrl.
     */
    public void onConfigurationChanged() {
        if (this.configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(this.activity.getApplicationContext(), "nm_chinarnauth_dimmed_view"));
        } else {
            setContentView(Utils.getLayoutId(this.activity.getApplicationContext(), "nm_chinarnauth_view"));
        }
        this.layout.initLayout(this, this.webView, this.fullScreenFrame);
    }

    private void initViews() {
        // Hardware acceleration is set on the window before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        if (this.configuration.isUseDim()) {
            setContentView(Utils.getLayoutId(this.activity.getApplicationContext(), "nm_chinarnauth_dimmed_view"));
        } else {
            setContentView(Utils.getLayoutId(this.activity.getApplicationContext(), "nm_chinarnauth_view"));
        }
        // Full-screen frame: match-parent, opaque black, and initially GONE.
        this.fullScreenFrame = new FrameLayout(this.activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.fullScreenFrame.setLayoutParams(lp);
        this.fullScreenFrame.setBackgroundColor(Color.BLACK);
        this.fullScreenFrame.setVisibility(View.GONE);
        // The layout must exist before createWebView, because both web clients are constructed
        // with it.
        this.layout = new ChinaRNAuthLayout(this.activity, this.configuration, this.showAuthenticationListener);
        createWebView();
        this.layout.initLayout(this, this.webView, this.fullScreenFrame);
    }

    private void createWebView() {
        this.webView = new WebView(this.activity);
        LinearLayout.LayoutParams lvp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.webView.setLayoutParams(lvp);
        // A text zoom fixed at 100 percent keeps page text from following the system font scale.
        if (Build.VERSION.SDK_INT > 14) {
            this.webView.getSettings().setTextZoom(100);
        }
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Multiple-window support is on only below API 21; from 21 on it is off, so window-opening
        // requests from pages are not routed to onCreateWindow.
        if (Build.VERSION.SDK_INT < 21) {
            this.webView.getSettings().setSupportMultipleWindows(true);
        } else {
            this.webView.getSettings().setSupportMultipleWindows(false);
        }
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setNeedInitialFocus(false);
        // Every load goes to the network. Form data and passwords are not stored.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setSavePassword(false);
        // Both clients share the layout; the chrome client's onHideCustomView is what
        // onBackPressed calls to leave the full-screen frame.
        this.webViewClient = new ChinaRNAuthWebViewClient(this.activity, this.layout, this.showAuthenticationListener);
        this.webChromeClient = new ChinaRNAuthWebChromeClient(this.activity, this.layout);
        this.webView.setWebViewClient(this.webViewClient);
        this.webView.setWebChromeClient(this.webChromeClient);
    }
}
