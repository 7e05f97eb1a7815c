/*
 * Drives the chrome around a configurable promotion WebView. As pages start and finish, it shows
 * or hides the progress bar, enables back and forward, swaps stop and refresh, toggles a floating
 * back button, shows the error view and sets a trimmed page title, each only when
 * PromotionViewConfiguration turns that part on. shouldOverrideUrlLoading consumes custom URLs:
 * commonwebview deep links, commonwebshop purchases, run links that open a run-or-install dialog,
 * and reward URLs that notify the UIViewListener and may redirect to an embedded action URL. View
 * references are copied from CommonWebViewLayout at construction, and setLayout swaps them for a
 * new layout's views while carrying their state across. isError is reset on each navigation, set
 * on a load error and read in onPageFinished.
 */
package com.quarotia.uiview.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarotia.Log;
import com.quarotia.UIView;
import com.quarotia.core.SessionImpl;
import com.quarotia.uiview.coupon.CouponDeepLinkManager;
import com.quarotia.uiview.v2.PromotionViewConfiguration;

import java.util.Locale;
import java.util.UUID;

public class CommonWebViewClient extends WebViewClient {
    private static final String TAG = CommonWebViewClient.class.getName();

    public static final String COMMONWEBVIEW_SCHEME = "commonwebview";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    public static final String CLICK_HOST = "click";
    public static final String DEEPLINK_PATH = "/deeplink";

    /**
     * Everything after this prefix is the link passed to the run-or-install dialog.
     */
    public static final String RUN_URL = "run://";
    /**
     * Both casings are listed because contains() is case-sensitive.
     */
    private static final String REWARD_STRING_1 = "http://receiverewardok";
    private static final String REWARD_STRING_2 = "http://receiveRewardOk";
    /**
     * Marks where the redirect target starts inside a reward URL; the rest of the URL after it is
     * loaded.
     */
    private static final String ACTION_STRING = "action=";

    /**
     * A title longer than this is blanked, not cut.
     */
    private static final int TITLE_MAX_LENGTH = 50;

    private Activity activity;

    private PromotionViewConfiguration configuration;

    /**
     * These are cached references into the current layout; setLayout replaces all of them when a
     * new layout is supplied.
     */
    private LinearLayout controllerLayout;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ProgressBar progressBar;
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private FrameLayout webViewFrame;
    private View errorView;
    private Button floatingBackButton;

    private UIView.UIViewListener uiViewListener;

    private boolean isError = false;

    private String trackingId;

    public CommonWebViewClient(Activity activity, CommonWebViewLayout layout,
                               PromotionViewConfiguration commonWebViewConfiguration, UIView.UIViewListener uiViewListener) {
        this.activity = activity;

        this.configuration = commonWebViewConfiguration;

        this.controllerLayout = layout.getControllerLayout();
        this.backButton = layout.getBackPressedButton();
        this.forwardButton = layout.getForwardButton();
        this.refreshButton = layout.getRefreshButton();
        this.stopButton = layout.getStopButton();
        this.progressBar = layout.getProgressBar();
        this.titlebarLayout = layout.getTitlebarLayout();
        this.titleTextView = layout.getTitleTextView();
        this.webViewFrame = layout.getWebViewFrameLayout();
        this.errorView = layout.getErrorView();
        this.floatingBackButton = layout.getFloatingBackButton();
        this.uiViewListener = uiViewListener;
        // A random UUID with its dashes removed and upper-cased, 32 hex characters, fixed for this
        // client and sent with each purchase deep link.
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Moves this client onto a newly built layout. Each new view first takes the old one's
     * visibility and enabled state before the cached reference is replaced, so the chrome looks
     * unchanged. Every old and new view here is dereferenced, so all of them must be non-null.
     */
    public void setLayout(CommonWebViewLayout layout) {
        LinearLayout tempControllerLayout = layout.getControllerLayout();
        tempControllerLayout.setVisibility(this.controllerLayout.getVisibility());
        tempControllerLayout.setEnabled(this.controllerLayout.isEnabled());
        this.controllerLayout = tempControllerLayout;

        ImageButton tempBackButton = layout.getBackPressedButton();
        tempBackButton.setVisibility(this.backButton.getVisibility());
        tempBackButton.setEnabled(this.backButton.isEnabled());
        this.backButton = tempBackButton;

        ImageButton tempForwardButton = layout.getForwardButton();
        tempForwardButton.setVisibility(this.forwardButton.getVisibility());
        tempForwardButton.setEnabled(this.forwardButton.isEnabled());
        this.forwardButton = tempForwardButton;

        ImageButton tempRefreshButton = layout.getRefreshButton();
        tempRefreshButton.setVisibility(this.refreshButton.getVisibility());
        tempRefreshButton.setEnabled(this.refreshButton.isEnabled());
        this.refreshButton = tempRefreshButton;

        ImageButton tempStopButton = layout.getStopButton();
        tempStopButton.setVisibility(this.stopButton.getVisibility());
        tempStopButton.setEnabled(this.stopButton.isEnabled());
        this.stopButton = tempStopButton;

        ProgressBar tempProgressBar = layout.getProgressBar();
        tempProgressBar.setVisibility(this.progressBar.getVisibility());
        tempProgressBar.setEnabled(this.progressBar.isEnabled());
        this.progressBar = tempProgressBar;

        LinearLayout tempTitleBarLayout = layout.getTitlebarLayout();
        tempTitleBarLayout.setVisibility(this.titlebarLayout.getVisibility());
        tempTitleBarLayout.setEnabled(this.titlebarLayout.isEnabled());
        this.titlebarLayout = tempTitleBarLayout;

        TextView tempTitleTextView = layout.getTitleTextView();
        tempTitleTextView.setVisibility(this.titleTextView.getVisibility());
        tempTitleTextView.setEnabled(this.titleTextView.isEnabled());
        // The title text is copied too, so the current page's title stays shown until the next
        // onPageFinished sets it again.
        tempTitleTextView.setText(this.titleTextView.getText());
        this.titleTextView = tempTitleTextView;

        Button tempFloatingBackButton = layout.getFloatingBackButton();
        tempFloatingBackButton.setVisibility(this.floatingBackButton.getVisibility());
        tempFloatingBackButton.setEnabled(this.floatingBackButton.isEnabled());
        this.floatingBackButton = tempFloatingBackButton;

        FrameLayout tempWebViewFrame = layout.getWebViewFrameLayout();
        tempWebViewFrame.setVisibility(this.webViewFrame.getVisibility());
        tempWebViewFrame.setEnabled(this.webViewFrame.isEnabled());
        this.webViewFrame = tempWebViewFrame;

        View tempErrorView = layout.getErrorView();
        tempErrorView.setVisibility(this.errorView.getVisibility());
        tempErrorView.setEnabled(this.errorView.isEnabled());
        this.errorView = tempErrorView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.v(TAG, "onPageStarted : " + url);

        isError = false;

        // Resets the chrome for the new load: progress is shown from 0 and stop replaces refresh.
        setProgressBar(View.VISIBLE);
        setFloatingBack(view);
        setBackForward(view);
        setStop();

        // On API levels below 11, reward URLs are also caught when the page starts. The listener
        // is notified, and if action= is present the rest of the URL is loaded instead of
        // continuing this start. shouldOverrideUrlLoading handles the same URLs on every API
        // level.
        if (Build.VERSION.SDK_INT < 11 && (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2))) {
            Log.d(TAG, "uiViewListener. onRewarded");
            if (uiViewListener != null) {
                Log.d(TAG, "uiViewListener. onRewarded");
                uiViewListener.onRewarded();
            }

            int index;
            if ((index = url.indexOf(ACTION_STRING)) > -1) {
                url = url.substring(index + ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", url);
                view.loadUrl(url);
                return;
            }
        }

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);

        isError = false;

        // Branches are tested in order and the first match wins. Every matched branch returns true
        // so the WebView does not load the URL, except a reward URL without action=, which falls
        // through to super.
        if (url.startsWith(COMMONWEBVIEW_SCHEME)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host.equals(CLICK_HOST)) {
                String path = uri.getPath();
                if (path.equals(DEEPLINK_PATH)) {
                    String deeplinkUrl = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(deeplinkUrl)) {
                        CouponDeepLinkManager.startDeepLink(Uri.parse(deeplinkUrl));
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }
            }

            // Returns true for any commonwebview URL, whatever its host or path.
            return true;
        } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host.equals(CLICK_HOST)) {
                purchase(uri);
            }

            return true;
        } else if (url.startsWith(RUN_URL)) {
            Log.d(TAG, "RUN WINDOW");

            String parsedLink = url.substring(RUN_URL.length());
            // The base URL comes from the session's gmc2_url setting, with a built-in fallback
            // when that is empty.
            String uri = SessionImpl.getInstance().getUrl("gmc2_url");
            if (TextUtils.isEmpty(uri)) {
                uri = "https://mobileapi.example";
            }
            DialogUtility.showRunOrInstallGame(activity, uri, parsedLink, 0, null);
            return true;
        } else if (url.toLowerCase().startsWith("http://[run]".toLowerCase())) {
            Log.d(TAG, "RUN WINDOW");

            String parsedLink = url.substring(("http://[run]").length());
            String uri = SessionImpl.getInstance().getUrl("gmc2_url");
            if (TextUtils.isEmpty(uri)) {
                uri = "https://mobileapi.example";
            }
            DialogUtility.showRunOrInstallGame(activity, uri, parsedLink, 0, null);
            return true;
        } else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
            Log.d(TAG, "showViewListener. onRewarded");
            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }

            int index;
            if ((index = url.indexOf(ACTION_STRING)) > -1) {
                url = url.substring(index + ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", url);
                view.loadUrl(url);
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);

        // The title is set before the error view, which then hides the title if this load failed.
        setTitle(view);
        setProgressBar(View.GONE);
        setErrorView(view);
        setFloatingBack(view);
        setBackForward(view);
        setRefresh();

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);

        isError = true;

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Progress is reset to 0 both when showing and when hiding, so each load starts from an empty
     * bar.
     */
    private void setProgressBar(int value) {
        if (configuration.isUseProgressBar()) {
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(value);
            }
        }
    }

    /**
     * Buttons follow the WebView's own history. Each one is touched only when the controller bar
     * and that button are turned on in the configuration.
     */
    private void setBackForward(WebView view) {
        if (configuration.isUseControllerBar()) {
            if (controllerLayout != null) {
                if (configuration.getControllerBarConfiguration().isUseBack()) {
                    if (backButton != null) {
                        if (view.canGoBack()) {
                            backButton.setEnabled(true);
                        } else {
                            backButton.setEnabled(false);
                        }
                    }
                }

                if (configuration.getControllerBarConfiguration().isUseForward()) {
                    if (forwardButton != null) {
                        if (view.canGoForward()) {
                            forwardButton.setEnabled(true);
                        } else {
                            forwardButton.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The floating back button is used only when there is no controller bar. It is visible exactly
     * while the WebView can go back.
     */
    private void setFloatingBack(WebView view) {
        if (!configuration.isUseControllerBar()) {
            if (configuration.isUseFloatingBackButton()) {
                if (floatingBackButton != null) {
                    if (view.canGoBack()) {
                        floatingBackButton.setVisibility(View.VISIBLE);
                    } else {
                        floatingBackButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * setRefresh and setStop mirror each other: during a load stop shows and refresh hides, and
     * after it the reverse. Both need the refresh option and both buttons.
     */
    private void setRefresh() {
        if (configuration.isUseControllerBar()) {
            if (controllerLayout != null) {
                if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                    if (refreshButton != null && stopButton != null) {
                        refreshButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void setStop() {
        if (configuration.isUseControllerBar()) {
            if (controllerLayout != null) {
                if (configuration.getControllerBarConfiguration().isUseRefresh()) {
                    if (refreshButton != null && stopButton != null) {
                        stopButton.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Needs webView, errorView and titleTextView, and returns early without one. On error, the
     * frame, the WebView and the title hide and the error view shows; stopLoading halts any
     * remaining load.
     */
    private void setErrorView(WebView webView) {
        if (webView == null) {
            Log.w(TAG, "webView is null");
            return;
        }

        if (errorView == null) {
            Log.w(TAG, "errorView is null");
            return;
        }

        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        if (isError) {
            webViewFrame.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            webView.stopLoading();
        } else {
            webViewFrame.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    private void setTitle(WebView webView) {
        if (webView == null) {
            Log.w(TAG, "webView is null");
            return;
        }

        if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        String title = getWebViewTitle(webView);
        titleTextView.setText(title);
    }

    /**
     * Returns an empty string for a missing title, one containing ://, or one over 50 characters.
     * For example, a 51-character title becomes empty while a 50-character one is kept.
     */
    private String getWebViewTitle(WebView webView) {
        String webViewTitle = webView.getTitle();
        if (TextUtils.isEmpty(webViewTitle)) {
            return "";
        } else {
            if (webViewTitle.contains("://") || webViewTitle.length() > TITLE_MAX_LENGTH) {
                return "";
            }
        }

        return webViewTitle;
    }

    private void purchase(Uri uri) {
        // getQueryParameter returns null when productCode is absent, and that value is passed on
        // as is.
        String productCode = uri.getQueryParameter("productCode");

        Uri deepLinkUri = CouponDeepLinkManager.getPurchaseUri(trackingId, productCode);
        CouponDeepLinkManager.startDeepLink(deepLinkUri);
    }
}
