package com.quarotia.uiview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.quarotia.Log;
import com.quarotia.UIView;
import com.quarotia.core.ActivityManager;
import com.quarotia.plugin.IUIView;
import com.quarotia.uiview.common.CommonWebViewDialog;
import com.quarotia.uiview.v2.PromotionViewConfiguration;

/**
 * Plug-in that opens any page in the common web view (show(url, listener)), and the base of the
 * view plug-ins that show their pages in a dialog: it keeps the dialog showing, closes it and
 * hands it configuration changes. Its dismissal answers onClosed.
 */
public class CommonWebView implements IUIView {
    private static final String TAG = CommonWebView.class.getName();

    protected ZalvovanDialog dialog;

    protected CommonWebView() {
    }

    public static CommonWebView getInstance() {
        return CommonWebViewHolder.instance;
    }

    private static class CommonWebViewHolder {
        static final CommonWebView instance = new CommonWebView();
    }

    public static void show(String url, UIView.UIViewListener uiViewListener) {
        getInstance().showPage(url, "nm_common_webview", "nm_common_webview_dimmed",
                new PromotionViewConfiguration.Builder().build(), uiViewListener);
    }

    /** The current activity when there is one and a page url; otherwise answers onFailed and gives null. */
    protected Activity getActivity(String url, UIView.UIViewListener uiViewListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            Log.w(TAG, "activity : " + activity + ", url : " + url);
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return null;
        }
        return activity;
    }

    /** onFailed without an activity or url; otherwise the page opens in a CommonWebViewDialog. */
    protected void showPage(final String url, final String layoutName, final String dimmedLayoutName,
                            final PromotionViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        final Activity activity = getActivity(url, uiViewListener);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(new CommonWebViewDialog(activity, url, layoutName, dimmedLayoutName, configuration, uiViewListener), uiViewListener);
            }
        });
    }

    /** Shows a view's dialog on the UI thread: onOpened once it shows, onClosed when dismissed. */
    protected void showDialog(ZalvovanDialog viewDialog, final UIView.UIViewListener uiViewListener) {
        dialog = viewDialog;
        viewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }
        });
        viewDialog.show();
        if (uiViewListener != null) {
            uiViewListener.onOpened();
        }
    }

    @Override
    public void setLocation(int location, int count) {
    }

    /** The common web view has no page of its own for a location. */
    @Override
    public void show(int location, UIView.UIViewListener uiViewListener) {
        if (uiViewListener != null) {
            uiViewListener.onFailed();
        }
    }

    @Override
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        if (dialog != null && dialog.isShowing()) {
            dialog.onConfigurationChanged();
        }
    }

    @Override
    public void onDestroy() {
        close();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
