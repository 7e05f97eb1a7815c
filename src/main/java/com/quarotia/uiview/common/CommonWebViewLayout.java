/*
 * Gives typed access to the views of a web view dialog's content, looked up by name under the
 * nm_common_webview_ prefix. Each getter resolves its view from the dialog at call time.
 */
package com.quarotia.uiview.common;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarotia.util.Utils;

/**
 * The views of a web view dialog's content (layout nm_common_webview, or a kit layout made from
 * it), found by their nm_common_webview_* names.
 */
public class CommonWebViewLayout {
    /**
     * Each getter's name is appended to this prefix, e.g. "close" looks up
     * nm_common_webview_close.
     */
    private static final String NAME = "nm_common_webview_";

    private final Dialog dialog;

    public CommonWebViewLayout(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Lookups are not cached, so each result comes from whatever content the dialog holds at the
     * time of the call.
     */
    private View find(String name) {
        return dialog.findViewById(Utils.getViewId(dialog.getContext().getApplicationContext(), NAME + name));
    }

    /**
     * The casts in these getters require the layout's view to be of the type shown, here a Button;
     * otherwise a ClassCastException is thrown.
     */
    public Button getCloseButton() {
        return (Button) find("close");
    }

    public LinearLayout getControllerLayout() {
        return (LinearLayout) find("controller");
    }

    public ImageButton getBackPressedButton() {
        return (ImageButton) find("backpressed");
    }

    public ImageButton getForwardButton() {
        return (ImageButton) find("forward");
    }

    public ImageButton getRefreshButton() {
        return (ImageButton) find("refresh");
    }

    public ImageButton getStopButton() {
        return (ImageButton) find("stop");
    }

    public ProgressBar getProgressBar() {
        return (ProgressBar) find("progressbar");
    }

    public LinearLayout getTitlebarLayout() {
        return (LinearLayout) find("titlebar");
    }

    public TextView getTitleTextView() {
        return (TextView) find("title");
    }

    public FrameLayout getWebViewFrameLayout() {
        return (FrameLayout) find("webview");
    }

    /**
     * Typed as a plain View, so the error layout may be any kind of view.
     */
    public View getErrorView() {
        return find("error_layout");
    }

    public Button getFloatingBackButton() {
        return (Button) find("floating_back");
    }
}
