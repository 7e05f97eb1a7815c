/*
 * Shows one page in a dialog built around a single WebView that onCreate creates once and keeps
 * for the dialog's life. initLayout sets the content view and moves that WebView into the layout's
 * webview frame. It also shows or hides the title, controller and progress bars from the
 * configuration and wires the buttons. It returns the layout to the CommonWebViewClient: onCreate
 * builds the client with it, and onConfigurationChanged hands the client a fresh one. The dimmed
 * or plain layout name is fixed when the dialog is constructed.
 */
package com.quarotia.uiview.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.quarotia.Configuration;
import com.quarotia.UIView;
import com.quarotia.uiview.ZalvovanDialog;
import com.quarotia.uiview.v2.PromotionViewConfiguration;
import com.quarotia.util.Utils;

/**
 * A dialog with one WebView that loads a page, the title bar, progress bar, controller bar and
 * buttons its configuration turns on, and CommonWebViewClient handling the page's links. The
 * layout is the kit's (e.g. nm_coupon_view), or its dimmed form when the configuration dims.
 */
public class CommonWebViewDialog extends ZalvovanDialog {
    private final Activity activity;
    private final String url;
    private final String layoutName;
    private final PromotionViewConfiguration configuration;
    private final UIView.UIViewListener uiViewListener;
    private WebView webView;
    private CommonWebViewClient webViewClient;

    public CommonWebViewDialog(Activity activity, String url, String layoutName, String dimmedLayoutName,
                               PromotionViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, Configuration.UIVIEW_DEFAULT_THEME);
        this.activity = activity;
        this.url = url;
        // isUseDim is read only here, so the layout name the dialog uses is fixed at construction.
        this.layoutName = configuration.isUseDim() ? dimmedLayoutName : layoutName;
        this.configuration = configuration;
        this.uiViewListener = uiViewListener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is made once and moved between layouts, so its history and loaded page
        // outlive any relayout.
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // initLayout reads webView.getParent(), so the WebView must exist before this call.
        CommonWebViewLayout layout = initLayout();
        webViewClient = new CommonWebViewClient(activity, layout, configuration, uiViewListener);
        webView.setWebViewClient(webViewClient);
        // The client is attached before the first load, so it sees that page's events.
        webView.loadUrl(url);
    }

    /** Lays the content out again and hands the new views to the client, which keeps their state. */
    @Override
    public void onConfigurationChanged() {
        // Valid only after onCreate, since it uses the client and WebView set there.
        webViewClient.setLayout(initLayout());
    }

    @Override
    public void onBackPressed() {
        // The back key walks the page history first and closes the dialog only from its first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The WebView is destroyed after the dialog is taken down.
        webView.destroy();
    }

    private CommonWebViewLayout initLayout() {
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), layoutName));
        CommonWebViewLayout layout = new CommonWebViewLayout(this);
        // After setContentView the WebView can still sit in the previous layout's frame; adding a
        // view that has a parent throws IllegalStateException, so it is detached first.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // Index 0 puts the WebView beneath any other children of the frame, so they draw on top of
        // it.
        layout.getWebViewFrameLayout().addView(webView, 0);

        // GONE also gives up the bar's space to the page.
        layout.getTitlebarLayout().setVisibility(configuration.isUseTitleBar() ? View.VISIBLE : View.GONE);
        layout.getControllerLayout().setVisibility(configuration.isUseControllerBar() ? View.VISIBLE : View.GONE);
        layout.getProgressBar().setVisibility(configuration.isUseProgressBar() ? View.VISIBLE : View.GONE);

        layout.getCloseButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // One listener serves both back buttons; it does nothing at the start of history.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        };
        layout.getBackPressedButton().setOnClickListener(back);
        layout.getFloatingBackButton().setOnClickListener(back);
        layout.getForwardButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        // The error view shares the reload listener, so tapping it retries the page.
        View.OnClickListener reload = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        };
        layout.getRefreshButton().setOnClickListener(reload);
        layout.getErrorView().setOnClickListener(reload);
        layout.getStopButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.stopLoading();
            }
        });
        return layout;
    }
}
