/*
 * Handles browser-chrome events for the ChinaRNAuth WebView. JavaScript alert and confirm calls
 * become native AlertDialogs that settle the page's JsResult. Page progress and full-screen custom
 * views are handed to ChinaRNAuthLayout. Requests to open a new window are redirected back into
 * the calling WebView. The customView and customViewCallback fields track the one full-screen view
 * shown at a time: onShowCustomView fills them and onHideCustomView acts only after such a show.
 */
package com.quarotia.uiview.chinarnauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarotia.Log;
import com.quarotia.util.Utils;

public class ChinaRNAuthWebChromeClient extends WebChromeClient{
    private static final String TAG = ChinaRNAuthWebChromeClient.class.getName();

    private Activity activity;
    private ChinaRNAuthLayout layout;
    /**
     * Non-null only while a full-screen view is shown; it is the flag that refuses a second show
     * and makes a hide without a show do nothing.
     */
    private View customView;
    /**
     * Callback received with the current custom view, invoked on hide to tell the WebView that the
     * view is gone.
     */
    private CustomViewCallback customViewCallback;

    public ChinaRNAuthWebChromeClient(Activity activity, ChinaRNAuthLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The JsResult must be confirmed or cancelled or the page's script stays blocked. With no
        // activity, or one that is finishing, no dialog can be shown, so the alert is cancelled at
        // once; returning true tells the WebView the client handled it.
        if (activity == null) {
            Log.w(TAG, "onJsAlert. activity is null");
            result.cancel();
            return true;
        } else if (activity.isFinishing()) {
            Log.w(TAG, "onJsAlert. activity is finishing");
            result.cancel();
            return true;
        }

        // There is only a positive button. Dismissing by back or outside touch goes through the
        // cancel listener, so either path settles the result.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton(
                        Utils.getStringId(activity.getApplicationContext(), "nm_chinarnauth_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Returns true right away because the dialog now owns the result; it is settled later by
        // the button or the cancel listener.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // Same guards as onJsAlert; a cancelled confirm makes the script's confirm() return false.
        if (activity == null) {
            Log.w(TAG, "onJsConfirm. activity is null");
            result.cancel();
            return true;
        } else if (activity.isFinishing()) {
            Log.w(TAG, "onJsConfirm. activity is finishing");
            result.cancel();
            return true;
        }

        // Cancel comes both from the negative button and from dismissing the dialog, so any way
        // out other than the confirm button reports false to the script.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
                .setPositiveButton(Utils.getStringId(activity.getApplicationContext(), "nm_chinarnauth_confirm"),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(Utils.getStringId(activity.getApplicationContext(), "nm_chinarnauth_cancel"),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });

        builder.create().show();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Forwards WebView progress, 0 to 100, straight to the layout.
        layout.setProgressChange(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d(TAG, "onShowCustomView");

        // Only one custom view at a time. A second request is refused by telling its own callback
        // the view is hidden, while the current one stays in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        layout.showCustomView(view);

        customView = view;
        customViewCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // Delegates to the two-argument variant; requestedOrientation is ignored.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        Log.d(TAG, "onHideCustomView");

        // A hide without a prior show does nothing.
        if (customView == null)
            return;

        layout.hideCustomView();
        // The callback tells the WebView the full-screen view is gone so it can restore its own
        // content.
        customViewCallback.onCustomViewHidden();
        customView = null;
    }

    @Override
    public boolean onCreateWindow(final WebView currentWebView, boolean dialog, boolean userGesture, Message resultMsg) {
        Log.v(TAG, "onCreateWindow");

        // The new WebView serves only to catch a URL. Its first onPageStarted reveals the URL the
        // page tried to open, which is then loaded in the original WebView, and the new view is
        // stopped and destroyed.
        WebView newWebView = new WebView(activity);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentWebView.loadUrl(url);
                view.stopLoading();
                view.destroy();
            }
        });

        // The WebView supplies a WebViewTransport in resultMsg.obj. Setting the new WebView on it
        // and sending the message completes window creation, and returning true reports that a
        // window was provided.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }
}
