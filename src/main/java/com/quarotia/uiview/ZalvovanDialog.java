package com.quarotia.uiview;

import android.app.Activity;
import android.app.Dialog;

/**
 * Base of the SDK's view dialogs: a Dialog whose owner calls onConfigurationChanged() when the
 * activity's configuration changes, so the dialog can lay itself out again.
 */
public class ZalvovanDialog extends Dialog {

    public ZalvovanDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    public void onConfigurationChanged() {
    }
}
