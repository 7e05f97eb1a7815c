/*
 * Shows a notice web page in a dialog built around one WebView, with an optional title bar, stroke
 * colour, error panel, floating back button, controller bar, progress bar and "not show today"
 * row, each switched by the NoticeViewConfiguration. onCreate builds the WebView and fullscreen
 * container once, then initViews inflates the layout and moves that WebView into it. A later
 * onConfigurationChanged call repeats initViews, and each init method copies visibility and
 * enabled state from the view it held before onto the newly found one. The inner WebViewClient
 * updates the controls on each page start and finish and routes special URLs to deep links,
 * purchases, game launch, external apps or coupon input. The chrome client turns JS alerts into
 * native dialogs, hosts fullscreen views and sends new-window loads back into the main WebView;
 * the isError flag links load errors to the error panel.
 */
package com.quarotia.uiview.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotia.Log;
import com.quarotia.UIView;
import com.quarotia.core.SessionImpl;
import com.quarotia.uiview.Notice;
import com.quarotia.uiview.NoticeViewConfiguration;
import com.quarotia.util.CookieHelper;
import com.quarotia.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NoticeDialog extends Dialog {

    /**
     * Full class name, used as the log tag for every message written here.
     */
    private static final String TAG = NoticeDialog.class.getName();

    /**
     * Host activity, used for resource lookup, for starting external intents, for the JS dialogs
     * and as the context of both WebViews.
     */
    private Activity activity;
    /**
     * The first page loaded. onBackPressed compares the current URL with it to choose between
     * closing and going back, and click logging skips it.
     */
    private String noticeUrl;
    /**
     * Passed unchanged to DialogUtility.showRunOrInstallGame when the page asks to run a game.
     */
    private String gameUrl;
    private NoticeViewConfiguration configuration;
    private UIView.UIViewListener uiViewListener;

    /**
     * Black container that covers the dialog while the chrome client shows a custom fullscreen
     * view; created with the WebView so it outlives re-inflation.
     */
    private FrameLayout fullScreenView;

    /**
     * The view fields from here to notShowTodayTextView point at the most recently inflated
     * layout; each initViews pass reads their old state and then replaces them.
     */
    private Button closeButton;
    private LinearLayout titlebarLayout;
    private TextView titleTextView;
    private View errorView;

    private FrameLayout webViewView;
    private WebView webView;

    private Button floatingBackButton;

    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;

    private ProgressBar progressBar;
    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    /**
     * Kept so onBackPressed can ask it to hide a fullscreen custom view.
     */
    private NoticeWebChromeClient noticeWebChromeClient;

    /**
     * Both flags are copied from the configuration at the start of each initViews pass.
     */
    private boolean useDim;
    private boolean useGNB;

    /**
     * The activity's system UI flags, captured in the constructor so that immersive mode NONE can
     * put them back on this dialog's window.
     */
    private int systemUiVisibility;

    /**
     * Prefix of game-launch links; the text after it, up to any "?", is the market code.
     */
    public static final String RUN_URL = "run://";
    /**
     * Compared against the lowercased URL, so a reward marker matches in any letter case.
     */
    private final String REWARD_STRING = "receiverewardok";
    /**
     * Marker in a reward URL; everything after it is loaded as the next page.
     */
    private final String ACTION_STRING = "action=";

    /**
     * Random id for this dialog instance, sent with every purchase it starts.
     */
    private String trackingId;

    /**
     * Set by onReceivedError, cleared on each page start, navigation and back step; setErrorView
     * reads it when a page finishes.
     */
    private boolean isError = false;

    /**
     * Sets up the window, stores its arguments and notifies the listener's onOpened at
     * construction time, before the dialog is shown.
     */
    public NoticeDialog(Activity activity, int theme, String noticeUrl, String gameUrl,
                        NoticeViewConfiguration noticeViewConfiguration, UIView.UIViewListener uiViewListener) {
        super(activity, theme);

        // requestFeature has to run before any content is set, so it runs here and not in
        // onCreate. The transparent background lets the layout's own drawables give the dialog its
        // visible shape.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        this.activity = activity;
        this.noticeUrl = noticeUrl;
        this.gameUrl = gameUrl;
        this.configuration = noticeViewConfiguration;
        this.uiViewListener = uiViewListener;

        // A random UUID such as 123e4567-e89b-12d3-a456-426614174000 becomes
        // 123E4567E89B12D3A456426614174000: 32 upper-case hex characters.
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

        // getSystemUiVisibility needs API 11; on older devices the field stays 0 and is never
        // read.
        if (Build.VERSION.SDK_INT >= 11) {
            systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        }

        if (this.uiViewListener != null) {
            this.uiViewListener.onOpened();
        }
        Log.d(TAG, "NoticePopUp opened");
    }

    /**
     * Returns the integer after the last "/" of the URL. ".../notice/42" gives 42, and a trailing
     * slash gives 0. A non-numeric tail such as "42?x=1" or "abc", or a value beyond the int
     * range, makes parseInt throw and also gives 0.
     */
    private int getSeqFromUrl(String url) {
        if(true == TextUtils.isEmpty(url)) {
            return 0;
        }

        String seqText = "0";

        int index = url.lastIndexOf("/");
        if(index != -1) {
            if(url.length() > index + 1) {
                seqText = url.substring(index + 1);
            }
        }

        int nSeq;
        try{
            nSeq = Integer.parseInt(seqText);
        }catch(NumberFormatException e){
            e.printStackTrace();
            nSeq = 0;
        }

        return nSeq;
    }

    /**
     * createWebView must come before initViews, because initWebView inserts the existing WebView
     * and initFloatingBack calls canGoBack on it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        createWebView();
        initViews();

        // Below API 11 the session's promotion cookies are written for the notice URL before the
        // first load, so that request carries them.
        if (Build.VERSION.SDK_INT < 11) {
            Map<String, String> cookies = SessionImpl.getInstance().getCookieForPromotionView();
            CookieHelper.setCookies(activity.getApplicationContext(), noticeUrl, cookies);
        }


        // With local data configured, nothing is loaded here and the WebView stays empty until
        // other code loads it.
        if (null != webView && configuration.isUseLocalData() == false) {
            webView.loadUrl(noticeUrl);
        }

        NoticeLog.showNoticeView();
    }

    /**
     * Not a framework override; the owner must call it after a configuration change. It
     * re-inflates the layout but keeps the same WebView, so the page and its history survive.
     */
    public void onConfigurationChanged() {
        initViews();
    }


    /**
     * Re-applied on each focus gain. NONE restores the flags captured from the activity, USE
     * applies a fixed flag set, and any other mode leaves the window's flags as they are.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 11 && hasFocus) {
            NoticeViewConfiguration.ImmersiveMode useImmersiveSticky = configuration.getUseImmersiveSticky();
            if (useImmersiveSticky == NoticeViewConfiguration.ImmersiveMode.NONE) {
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else if (useImmersiveSticky == NoticeViewConfiguration.ImmersiveMode.USE) {
                getWindow().getDecorView().setSystemUiVisibility(5894);
            }
        }
    }

    /**
     * An open fullscreen view is hidden first. Otherwise, with history and the current page equal
     * to noticeUrl, the dialog closes; with history on another page it steps back. With no history
     * it closes.
     */
    @Override
    public void onBackPressed() {
        if (null != fullScreenView && fullScreenView.getVisibility() == View.VISIBLE) {
            noticeWebChromeClient.onHideCustomView();
        } else if (null != webView && true == webView.canGoBack()) {
            // Back on the notice page itself closes the dialog even when earlier history entries
            // exist.
            if (webView.getUrl().equals(noticeUrl)) {
                Log.d(TAG, "NoticePopUp closed");
                NoticeLog.closeNoticeView();
                // Replacing the page before dismissing stops its content from running after the
                // dialog is gone.
                webView.loadUrl("about:blank");
                Notice.getInstance().setIsCalledNotice(false);
                super.onBackPressed();
            } else {
                // Clears the error flag so the page returned to is not shown as failed before its
                // own load reports.
                isError = false;
                webView.goBack();
            }
        } else {
            Log.d(TAG, "NoticePopUp closed");
            NoticeLog.closeNoticeView();
            webView.loadUrl("about:blank");
            Notice.getInstance().setIsCalledNotice(false);
            super.onBackPressed();
        }
    }

    /**
     * Creates the one WebView used for the dialog's whole life, along with its clients and the
     * hidden fullscreen container.
     */
    private void createWebView() {
        webView = new WebView(activity);
        LinearLayout.LayoutParams webViewLayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayoutparams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Create new Window
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Below API 21 multiple windows are on, so window-opening requests reach onCreateWindow;
        // from 21 on they are off and such links load in the same WebView.
        if (Build.VERSION.SDK_INT < 21) {
            webView.getSettings().setSupportMultipleWindows(true);
        } else {
            webView.getSettings().setSupportMultipleWindows(false);
        }

        // A fixed 100 percent text zoom keeps the page layout independent of the system font size.
        if(Build.VERSION.SDK_INT > 14) {
            webView.getSettings().setTextZoom(100);
        }

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new NoticeWebViewClient());

        noticeWebChromeClient = new NoticeWebChromeClient();
        webView.setWebChromeClient(noticeWebChromeClient);

        fullScreenView = new FrameLayout(activity);
        FrameLayout.LayoutParams fullLayoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fullScreenView.setLayoutParams(fullLayoutparams);
        fullScreenView.setBackgroundColor(Color.BLACK);
        fullScreenView.setVisibility(View.GONE);
    }

    /**
     * setContentView replaces the whole view tree, so every init method that follows looks its
     * views up again in the new layout. The dimmed or plain layout is chosen from the
     * configuration each time.
     */
    private void initViews() {
        useDim = configuration.isUseDim();
        useGNB = configuration.isUseTitleBar();

        if (useDim) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_notice_dimmed_view"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_notice_view"));
        }

        // Each init method logs a warning and stops at the first view it cannot find. Only
        // initWebView throws instead.
        initCloseButton();
        initTitleBar();
        initStroke();
        initErrorView();
        initWebView();
        initFloatingBack();
        initController();
        initProgressBar();
        initNotShowToday();
    }


    /**
     * Close tap: blank the page, cancel the dialog, log the close and reset the notice-called flag
     * so a notice can be requested again.
     */
    private void initCloseButton() {
        closeButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_notice_close"));
        if (null == closeButton) {
            Log.w(TAG, "nm_notice_close is not found. nm_notice_view.xml is modified?");
            return;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl("about:blank");
                // cancel, not dismiss, so any cancel listener the owner set also runs.
                cancel();
                Log.d(TAG, "NoticePopUp closed");
                NoticeLog.closeNoticeView();
                Notice.getInstance().setIsCalledNotice(false);
            }
        });
    }

    /**
     * Visibility comes from the configuration on the first pass. On later passes it is taken from
     * the previous title bar, and the title text is carried over too.
     */
    private void initTitleBar() {
        LinearLayout newTitlebarLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_titlebar"));
        if (null == newTitlebarLayout) {
            Log.w(TAG, "nm_notice_titlebar is not found. nm_notice_view.xml is modified?");
            return;
        }

        TextView newTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_title"));
        if (null == newTextView) {
            Log.w(TAG, "nm_notice_title is not found. nm_notice_view.xml is modified?");
            return;
        }

        if (configuration.isUseTitleBar()) {
            newTitlebarLayout.setVisibility(View.VISIBLE);
        } else {
            newTitlebarLayout.setVisibility(View.GONE);
        }

        if (null != titlebarLayout) {
            newTitlebarLayout.setVisibility(titlebarLayout.getVisibility());
        }

        titlebarLayout = newTitlebarLayout;

        if (null != titleTextView) {
            newTextView.setText(titleTextView.getText());
        }

        titleTextView = newTextView;
    }

    /**
     * Applies the configured stroke colour, falling back to #FFCC00 when it is empty or
     * Color.parseColor rejects it. A missing main stroke view ends the method before the dimmed
     * stroke is handled.
     */
    private void initStroke() {
        String colorCode = configuration.getStrokeColor();
        if (TextUtils.isEmpty(colorCode)) {
            colorCode = "#FFCC00";
        }

        View stroke = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_title_stroke_view"));
        if (null == stroke) {
            Log.w(TAG, "nm_notice_stroke_view is not found. nm_notice_view.xml is modified?");
            return;
        } else {
            try {
                stroke.setBackgroundColor(Color.parseColor(colorCode));
            } catch (NumberFormatException e) {
                stroke.setBackgroundColor(Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                stroke.setBackgroundColor(Color.parseColor("#FFCC00"));
            }
        }

        // The dimmed layout's stroke view must have a GradientDrawable background, because it is
        // cast directly. Its border is set to 6 dp in the same colour.
        if (configuration.isUseDim()) {
            View dimmedStroke = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_dimmed_stroke_view"));
            if (null == dimmedStroke) {
                Log.w(TAG, "nm_notice_dimmed_stroke_view is not found. nm_notice_view.xml is modified?");
                return;
            }

            int strokePixel = Utils.dpToPixel(6.0F, getContext());

            GradientDrawable strokeBackground = (GradientDrawable) dimmedStroke.getBackground();
            try {
                strokeBackground.setStroke(strokePixel, Color.parseColor(colorCode));
            } catch (NumberFormatException e) {
                strokeBackground.setStroke(strokePixel, Color.parseColor("#FFCC00"));
            } catch (IllegalArgumentException e) {
                strokeBackground.setStroke(strokePixel, Color.parseColor("#FFCC00"));
            }
        }
    }

    /**
     * Tapping the error panel reloads the page; the reload's onPageStarted clears isError, and
     * onPageFinished decides again whether the panel stays.
     */
    private void initErrorView() {
        View newErrorView = findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_error_layout"));
        if (null == newErrorView) {
            Log.w(TAG, "nm_notice_error_layout is not found. nm_notice_view.xml is modified?");
            return;
        }

        newErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "errorView click");
                if (null != webView) {
                    webView.reload();
                }
            }
        });

        if (null != errorView) {
            newErrorView.setVisibility(errorView.getVisibility());
            newErrorView.setEnabled(errorView.isEnabled());
        }

        errorView = newErrorView;
    }

    /**
     * The only init method that throws, because the dialog has no use without a WebView container.
     */
    private void initWebView() {
        FrameLayout newWebViewView = (FrameLayout) findViewById(Utils.getViewId(
                activity.getApplicationContext(), "nm_notice_webview"));
        if (null == newWebViewView) {
            throw new Error("nm_notice_webview is not found. nm_notice_view.xml is modified?");
        }

        // A view can have only one parent, so the WebView is detached from the old layout before
        // joining the new one. Index 0 places it beneath the container's other children.
        if (null != webView) {
            if (null != webView.getParent()) {
                ((FrameLayout) webView.getParent()).removeView(webView);
            }

            newWebViewView.addView(webView, 0);
        }

        // The frame is used without a null check. fullScreenView is added last so it draws over
        // everything else in the frame.
        FrameLayout frameLayout = (FrameLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_frame"));
        if (null != fullScreenView) {
            if (null != fullScreenView.getParent()) {
                ((FrameLayout) fullScreenView.getParent()).removeView(fullScreenView);
            }

            frameLayout.addView(fullScreenView);
        }

        if (null != webViewView) {
            newWebViewView.setVisibility(webViewView.getVisibility());
            newWebViewView.setEnabled(webViewView.isEnabled());
        }

        webViewView = newWebViewView;
    }

    /**
     * Wires the floating back button and restores its previous state on later passes.
     */
    private void initFloatingBack() {
        Button newFloatingBackButton = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_floating_back"));
        if (null == newFloatingBackButton) {
            Log.w(TAG, "floatingBackButton is not found. nm_notice_view.xml is modified?");
            return;
        }

        newFloatingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : floatingBackButton");
                if(webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });

        // The 16 is raw pixels, not dp, and the cast requires the button to sit in a LinearLayout.
        // The margin applies only in the plain layout with the not-show-today row.
        if (!configuration.isUseDim() && configuration.isUseNotShowToday()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) newFloatingBackButton.getLayoutParams();
            params.bottomMargin = 16;
            newFloatingBackButton.setLayoutParams(params);
        }

        // When the feature is on, visibility follows the current history. When it is off, the
        // layout's own visibility is kept.
        if (configuration.isUseFloatingBackButton()) {
            if (webView.canGoBack()) {
                newFloatingBackButton.setVisibility(View.VISIBLE);
            } else {
                newFloatingBackButton.setVisibility(View.GONE);
            }
        }

        if (null != floatingBackButton) {
            newFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
            newFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
        }

        floatingBackButton = newFloatingBackButton;
    }



    /**
     * Finds, wires and configures the controller bar buttons in a fixed order. An early return on
     * a missing view leaves that view and every later one, plus all the stored button fields,
     * unchanged.
     */
    private void initController() {
        LinearLayout newControllerLayout = (LinearLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_controller"));
        if (null == newControllerLayout) {
            Log.w(TAG, "nm_notice_controller is not found. nm_notice_view.xml is modified?");
            return;
        }

        ImageButton newBackPressedButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_backpressed"));
        if (null == newBackPressedButton) {
            Log.w(TAG, "nm_notice_backpressed is not found. nm_notice_view.xml is modified?");
            return;
        }

        newBackPressedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : backPressedButton");
                if(webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            }
        });


        ImageButton newForwardButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_forward"));
        if (null == newForwardButton) {
            Log.w(TAG, "nm_notice_forward is not found. nm_notice_view.xml is modified?");
            return;
        }

        newForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : forwardButton");
                if(webView != null) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            }
        });


        final ImageButton newRefreshButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_refresh"));
        if (null == newRefreshButton) {
            Log.w(TAG, "nm_notice_refresh is not found. nm_notice_view.xml is modified?");
            return;
        }

        // The refresh and stop listeners use the fields, not the local variables, so a tap swaps
        // whichever buttons were stored last.
        newRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : refreshButton");
                if(webView != null) {
                    webView.reload();
                    refreshButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                }
            }
        });

        final ImageButton newStopButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_stop"));
        if (null == newStopButton) {
            Log.w(TAG, "nm_notice_stop is not found. nm_notice_view.xml is modified?");
            return;
        }

        newStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : stopButton");
                if(webView != null) {
                    webView.stopLoading();
                    stopButton.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });



        ImageButton newBrowserButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_browser"));
        if (null == newBrowserButton) {
            Log.w(TAG, "nm_notice_browser is not found. nm_notice_view.xml is modified?");
            return;
        }

        // Opens the current URL with ACTION_VIEW in an outside app; an empty URL does nothing.
        newBrowserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : browserButton");
                if(webView != null) {
                    String url = webView.getUrl();
                    if(false == TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }
                }
            }
        });

        ImageButton newShareButton = (ImageButton) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_share"));
        if (null == newShareButton) {
            Log.w(TAG, "nm_notice_share is not found. nm_notice_view.xml is modified?");
            return;
        }

        // Sends the current URL as plain text through the system share chooser.
        newShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "User Click : shareButton");
                if(webView != null) {
                    String url = webView.getUrl();
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, url);
                    i.setType("text/plain");
                    activity.startActivity(i);
                }
            }
        });


        // Settings from the configuration are applied first; the previous pass's visibility and
        // enabled state, copied below, then override them.
        if (configuration.isUseControllerBar()) {
            newControllerLayout.setVisibility(View.VISIBLE);

            if(configuration.getControllerBarConfiguration().isUseBack()){
                newBackPressedButton.setEnabled(true);
            }else{
                newBackPressedButton.setEnabled(false);
            }

            if(configuration.getControllerBarConfiguration().isUseForward()){
                newForwardButton.setEnabled(true);
            }else{
                newForwardButton.setEnabled(false);
            }

            // Both branches show stop and hide refresh, since a page load is usually in progress
            // when the bar is built; only enabled differs.
            if(configuration.getControllerBarConfiguration().isUseRefresh()){
                newStopButton.setVisibility(View.VISIBLE);
                newRefreshButton.setVisibility(View.GONE);
                newStopButton.setEnabled(true);
                newRefreshButton.setEnabled(true);
            }else{
                newStopButton.setVisibility(View.VISIBLE);
                newRefreshButton.setVisibility(View.GONE);
                newStopButton.setEnabled(false);
                newRefreshButton.setEnabled(false);
            }

            if(configuration.getControllerBarConfiguration().isUseBrowser()){
                newBrowserButton.setEnabled(true);
            }else{
                newBrowserButton.setEnabled(false);
            }

            if(configuration.getControllerBarConfiguration().isUseShare()){
                newShareButton.setEnabled(true);
            }else{
                newShareButton.setEnabled(false);
            }

        } else {
            newControllerLayout.setVisibility(View.GONE);
        }

        if (null != controllerLayout) {
            newControllerLayout.setVisibility(controllerLayout.getVisibility());
            newControllerLayout.setEnabled(controllerLayout.isEnabled());
        }

        controllerLayout = newControllerLayout;

        if (null != backPressedButton) {
            newBackPressedButton.setVisibility(backPressedButton.getVisibility());
            newBackPressedButton.setEnabled(backPressedButton.isEnabled());
        }

        backPressedButton = newBackPressedButton;

        if (null != forwardButton) {
            newForwardButton.setVisibility(forwardButton.getVisibility());
            newForwardButton.setEnabled(forwardButton.isEnabled());
        }

        forwardButton = newForwardButton;

        if (null != refreshButton) {
            newRefreshButton.setVisibility(refreshButton.getVisibility());
            newRefreshButton.setEnabled(refreshButton.isEnabled());
        }

        refreshButton = newRefreshButton;

        if (null != stopButton) {
            newStopButton.setVisibility(stopButton.getVisibility());
            newStopButton.setEnabled(stopButton.isEnabled());
        }

        stopButton = newStopButton;

        if (null != browserButton) {
            newBrowserButton.setVisibility(browserButton.getVisibility());
            newBrowserButton.setEnabled(browserButton.isEnabled());
        }

        browserButton = newBrowserButton;

        if (null != shareButton) {
            newShareButton.setVisibility(shareButton.getVisibility());
            newShareButton.setEnabled(shareButton.isEnabled());
        }

        shareButton = newShareButton;

    }

    /**
     * Visibility comes from the configuration and then from the previous bar, if there was one.
     * onProgressChanged updates it only while visible.
     */
    private void initProgressBar() {
        ProgressBar newProgressBar = (ProgressBar) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_progressbar"));
        if (null == newProgressBar) {
            Log.w(TAG, "nm_notice_progressbar is not found. nm_notice_view.xml is modified?");
            return;
        }

        if (configuration.isUseProgressBar()) {
            newProgressBar.setVisibility(View.VISIBLE);
        } else {
            newProgressBar.setVisibility(View.GONE);
        }

        if (null != progressBar) {
            newProgressBar.setVisibility(progressBar.getVisibility());
            newProgressBar.setEnabled(progressBar.isEnabled());
        }
        progressBar = newProgressBar;


    }

    /**
     * Shows the not-show-today row when configured, and wires both the checkbox and its label to
     * the same save-and-dismiss action.
     */
    private void initNotShowToday() {
        notShowToday = (RelativeLayout) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_not_show_today"));

        if (null == notShowToday) {
            Log.w(TAG, "nm_notice_not_show_today is not found. nm_notice_view.xml is modified?");
            return;
        }

        if (configuration.isUseNotShowToday()) {
            notShowToday.setVisibility(View.VISIBLE);
        } else {
            notShowToday.setVisibility(View.GONE);
        }

        notShowTodayCheckBox = (CheckBox) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_checkbox"));

        if (null == notShowTodayCheckBox) {
            Log.w(TAG, "nm_notice_checkbox is not found. nm_notice_view.xml is modified?");
            return;
        }


        // The checked state is never read: any tap saves the record and dismisses at once. The
        // record holds today's date as yyyyMMdd in the default locale and the session's noticeUrl,
        // passed to NoticeDataManager.saveTransaction.
        notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SessionImpl.getInstance().getUrl("noticeUrl");
                // With no session URL nothing is saved, but the dialog still closes.
                if (false == TextUtils.isEmpty(url)) {
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    JSONObject saveData = new JSONObject();
                    try {
                        saveData.put("date", date);
                        saveData.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "User clicked checkbox. save info.\n" + saveData);
                    NoticeDataManager.saveTransaction(activity.getApplicationContext(), saveData);
                }
                Notice.getInstance().setIsCalledNotice(false);
                dismiss();
            }
        });

        notShowTodayTextView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_notice_textview"));

        if (null == notShowTodayTextView) {
            Log.w(TAG, "nm_notice_textview is not found. nm_notice_view.xml is modified?");
            return;
        }

        // Same action as the checkbox, so tapping the label alone also saves and closes.
        notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = SessionImpl.getInstance().getUrl("noticeUrl");
                if (false == TextUtils.isEmpty(url)) {
                    String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
                    JSONObject saveData = new JSONObject();
                    try {
                        saveData.put("date", date);
                        saveData.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "User clicked checkbox. save info.\n" + saveData);
                    NoticeDataManager.saveTransaction(activity.getApplicationContext(), saveData);
                }
                Notice.getInstance().setIsCalledNotice(false);
                dismiss();
            }
        });
    }


    /**
     * Called from onPageFinished. On error it hides the WebView, its container and the title and
     * shows the error panel; otherwise it reverses all four. Any missing reference skips the whole
     * update.
     */
    private void setErrorView(WebView view) {
        if (null == view) {
            Log.w(TAG, "webView is null");
            return;
        }


        if (null == errorView) {
            Log.w(TAG, "errorView is null");
            return;
        }

        if (null == titleTextView) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        if (isError) {
            webViewView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            titleTextView.setVisibility(View.GONE);
        } else {
            webViewView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the cleaned page title into the title bar after each finished load.
     */
    private void setTitle(WebView view) {
        if (null == view) {
            Log.w(TAG, "webView is null");
            return;
        }

        if (null == titleTextView) {
            Log.w(TAG, "titleTextView is null");
            return;
        }

        String text = getWebViewTitle(view);
        titleTextView.setText(text);
    }

    /**
     * Returns "" for an empty title, one containing "://" (the URL WebView reports when a page has
     * none), or one over 50 characters. A 51-character title therefore leaves the bar blank.
     */
    private String getWebViewTitle(WebView view) {
        String title = view.getTitle();
        if (TextUtils.isEmpty(title)) {
            return "";
        }

        if(title.contains("://") || title.length() > 50) {
            return "";
        }

        return title;
    }

    /**
     * Matches "http" or "https" only at the start of the text; the optional s is greedy, so
     * "https" is preferred.
     */
    private Pattern protocolPattern = Pattern.compile("^https{0,1}");

    private String checkValidProtocol(String link) {
        if (TextUtils.isEmpty(link)) {
            return link;
        }

        Matcher matcher = protocolPattern.matcher(link);
        String protocol = null;

        // Because of the ^ anchor this loop finds at most one match.
        while (matcher.find()) {
            protocol = matcher.group();
        }

        if (TextUtils.isEmpty(protocol)) {
            return link;
        }

        if (protocol.equals("http") && link.startsWith("http:") == false) {
            return link.replaceFirst("http", "http:");
        } else if (protocol.equals("https") && link.startsWith("https:") == false) {
            return link.replaceFirst("https", "https:");
        } else {
            return link;
        }
    }

    /**
     * Native handling of page scripts' dialogs, fullscreen views and new-window requests for the
     * main WebView.
     */
    private class NoticeWebChromeClient extends WebChromeClient {

        /**
         * Non-null exactly while a fullscreen view is on screen; its callback must be told when it
         * is removed.
         */
        private View customView;
        private CustomViewCallback customViewCallback;

        /**
         * Returning true means this client handles the alert. The JsResult must be confirmed or
         * cancelled, or the page's script stays blocked.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // With no usable activity there is nowhere to show a dialog, so the alert is cancelled
            // at once.
            if(null == activity) {
                Log.w(TAG, "onJsAlert. activity is null");
                result.cancel();
                return true;
            } else if(true == activity.isFinishing()) {
                Log.w(TAG, "onJsAlert. activity is finishing");
                result.cancel();
                return true;
            }

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.confirm();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            result.cancel();
                        }
                    })
                    .create();

            dialog.show();

            return true;
        }

        /**
         * Same flow as onJsAlert, with a cancel button so the page's confirm() can return false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if(null == activity) {
                Log.w(TAG, "onJsConfirm. activity is null");
                result.cancel();
                return true;
            } else if(true == activity.isFinishing()) {
                Log.w(TAG, "onJsConfirm. activity is finishing");
                result.cancel();
                return true;
            }

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            result.cancel();
                        }
                    })
                    .create();

            dialog.show();

            return true;
        }

        /**
         * Moves the bar only while it is visible, so a hidden bar is never updated.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (null != progressBar) {
                int progressBarVisibility = progressBar.getVisibility();
                if (progressBarVisibility == View.VISIBLE) {
                    progressBar.setProgress(newProgress);
                }
            }
        }

        /**
         * A second request while one view is showing is refused by calling its callback right
         * away.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Log.d(TAG, "onShowCustomView");
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            fullScreenView.setVisibility(View.VISIBLE);
            fullScreenView.addView(view);
            customView = view;

            // 백 버튼 등으로 onHideCustomView()가 호출될 때 사용하기 위해 callback을 보관한다.
            customViewCallback = callback;
        }

        /**
         * Orientation requests are ignored; the view is shown like any other.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        /**
         * Removes the view, closes the container and then tells the page the view is hidden.
         */
        @Override
        public void onHideCustomView() {
            Log.d(TAG, "onHideCustomView");
            if (customView == null) {
                return;
            }

            fullScreenView.setVisibility(View.GONE);
            fullScreenView.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
        }

        /**
         * Only reached when multiple windows are enabled, below API 21. The new window gets a
         * throwaway WebView; its first page start is redirected into the main WebView, and the
         * throwaway is stopped and destroyed.
         */
        @Override
        public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.v(TAG, "onCreateWindow");
            WebView dummyWebView = new WebView(activity);
            dummyWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    currentWebView.loadUrl(url);
                    view.stopLoading();
                    view.destroy();
                }
            });

            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(dummyWebView);
            resultMsg.sendToTarget();

            return true;
        }
    }

    /**
     * Updates the controls around each page load and intercepts special URLs before WebView loads
     * them.
     */
    private class NoticeWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted : " + url);
            isError = false;
            setProgressBar(View.VISIBLE);
            setBackForward(view);
            setFloatingBack(view);
            setStop();
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Branches are tried in order and the first match wins. Returning true consumes the URL;
         * falling through to super lets WebView load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "shouldOverrideUrlLoading : " + url);
            isError = false;
            if (url.startsWith(NOTICE_SCHEME)) {
                Uri uri = Uri.parse(url);
                if(uri.getHost().equals(CLICK_HOST)) {
                    if(uri.getPath().equals(DEEPLINK_PATH)) {
                        String targetUrl = uri.getQueryParameter("url");
                        if(false == TextUtils.isEmpty(targetUrl)) {
                            Uri deeplinkUri = Uri.parse(targetUrl);
                            NoticeDeepLinkManager.startDeepLink(deeplinkUri);
                        } else {
                            Log.e(TAG, "click event: deeplink url is null");
                        }
                    }
                }

                return true;
            } else if(url.startsWith(COMMONWEBSHOP_SCHEME)) {
                Uri uri = Uri.parse(url);
                if(uri.getHost().equals(CLICK_HOST)) {
                    purchase(uri);
                }

                return true;
            } else if(url.contains("mobileNotice")) {
                if(!url.equals(noticeUrl)) {
                    NoticeLog.clickNoticeView(getSeqFromUrl(url));
                }
            }
            else if (url.toLowerCase().contains(REWARD_STRING)) {
                Log.d(TAG, "showViewListener. onRewarded");
                if (null != uiViewListener) {
                    uiViewListener.onRewarded();
                }
                int startIndex = url.indexOf(ACTION_STRING);
                if (startIndex > -1) {
                    String url2 = url.substring(startIndex + ACTION_STRING.length());
                    Log.d("shouldOverrideUrlLoading - substring", url2);
                    view.loadUrl(url2);
                    return true;
                }
            } else if (url.toLowerCase().startsWith("http://[run]".toLowerCase())) {
                Log.d(TAG, "RUN WINDOW");
                int seq = getSeqFromUrl(url);
                String runName = url.substring("http://[run]".length());
                DialogUtility.showRunOrInstallGame(activity, gameUrl, runName, 0, null);
                NoticeLog.clickNoticeView(seq);
                return true;
            } else if (url.startsWith(RUN_URL)) {
                Log.d(TAG, "RUN WINDOW");
                String marketCode = url.split("\\?")[0].substring(RUN_URL.length());
                DialogUtility.showRunOrInstallGame(activity, gameUrl, marketCode, 0, null);

                NoticeLog.clickShoutCut(marketCode); // Notice Analytics
                return true;
            } else if (url.toLowerCase().contains("market://details?id=".toLowerCase())) {
                Log.d(TAG, "INSTALL GAME");
                String targetUrl = url;
                if (url.startsWith("http://[blankLink]")) {
                    targetUrl = url.substring("http://[blankLink]".length());
                    targetUrl = checkValidProtocol(targetUrl);
                }

                NoticeLog.clickNoticeView(getSeqFromUrl(url)); // Notice Analytics

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.toLowerCase().startsWith("http://[blankLink]".toLowerCase())) {
                Log.d(TAG, "NEW WINDOW");

                String targetUrl = checkValidProtocol(url.substring("http://[blankLink]".length()));

                NoticeLog.clickNoticeView(getSeqFromUrl(url)); // Notice Analytics

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.contains("couponInput") || url.contains("couponinput")) {
                String text = Utils.getClipData(activity);

                Log.v("clipData", text);

                if (TextUtils.isEmpty(text)) {
                    Log.w(TAG, "clipData is null or empty");
                } else {
                    // Clipboard text is quoted as a JS string literal so it cannot inject script
                    view.loadUrl("javascript:inputApply(" + JSONObject.quote(text) + ")");
                }

                return true;
            } else {
                // Any other URL logs a click with sequence 0 and then loads normally.
                NoticeLog.clickNoticeView(0);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Only raises the flag; the error panel appears when onPageFinished calls setErrorView.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.v(TAG, "onReceivedError : " + description);
            isError = true;

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Each finished load updates the title, hides progress, applies the error state, refreshes
         * navigation buttons and swaps stop back to refresh.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished : " + url);
            setTitle(view);
            setProgressBar(View.GONE);
            setErrorView(view);
            setBackForward(view);
            setFloatingBack(view);
            setRefresh();
            super.onPageFinished(view, url);
        }

        /**
         * Progress resets to 0 on both start and finish, so each load begins from an empty bar.
         */
        private void setProgressBar(int visibility) {
            if (configuration.isUseProgressBar()) {
                if (null != progressBar) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(visibility);
                }
            }
        }

        /**
         * The floating button tracks history only when no controller bar is present to offer back.
         */
        private void setFloatingBack(WebView view) {
            if (!configuration.isUseControllerBar() && configuration.isUseFloatingBackButton() && null != floatingBackButton) {
                if (view.canGoBack()) {
                    floatingBackButton.setVisibility(View.VISIBLE);
                } else {
                    floatingBackButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Only buttons enabled by the configuration follow the history; disabled ones stay
         * disabled.
         */
        private void setBackForward(WebView view) {
            if (configuration.isUseControllerBar()) {
                if (null != controllerLayout) {
                    if(configuration.getControllerBarConfiguration().isUseBack() && null != backPressedButton){
                        if (view.canGoBack()) {
                            backPressedButton.setEnabled(true);
                        } else {
                            backPressedButton.setEnabled(false);
                        }
                    }
                    if(configuration.getControllerBarConfiguration().isUseForward() && null != forwardButton){
                        if (view.canGoForward()) {
                            forwardButton.setEnabled(true);
                        } else {
                            forwardButton.setEnabled(false);
                        }
                    }
                }
            }
        }

        /**
         * Shown after a load finishes: refresh visible, stop hidden. setStop does the reverse when
         * a load starts.
         */
        private void setRefresh() {
            if (configuration.isUseControllerBar()) {
                if (null != controllerLayout) {
                    if(configuration.getControllerBarConfiguration().isUseRefresh() && null != refreshButton && null != stopButton){
                        refreshButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void setStop() {
            if (configuration.isUseControllerBar()) {
                if (null != controllerLayout) {
                    if(configuration.getControllerBarConfiguration().isUseRefresh() && null != refreshButton && null != stopButton) {
                        stopButton.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                    }
                }
            }
        }


        /**
         * Scheme, host and path matched by shouldOverrideUrlLoading for deep links and purchases.
         */
        public static final String NOTICE_SCHEME = "notice";
        public static final String CLICK_HOST = "click";

        public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
        public static final String DEEPLINK_PATH = "/deeplink";
    }

    /**
     * productCode is null when the link omits it. The same trackingId goes with every purchase
     * started from this dialog.
     */
    private void purchase(Uri uri) {
        String productCode = uri.getQueryParameter("productCode");

        Uri purchaseUri = NoticeDeepLinkManager.getPurchaseUri(trackingId, productCode);
        NoticeDeepLinkManager.startDeepLink(purchaseUri);
    }
}
