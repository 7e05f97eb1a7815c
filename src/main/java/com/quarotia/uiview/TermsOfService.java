package com.quarotia.uiview;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarotia.UIView;
import com.quarotia.core.SessionImpl;
import com.quarotia.util.Utils;

/**
 * Plug-in that asks the player to accept the terms of service and the personal information
 * policy (TERMS_OF_SERVICE), or the location information terms (LOCATION_INFO). Each page of the
 * session's termsOfServiceUrl shows in nm_tos with its accept and cancel buttons. When every page
 * shown is accepted (or all at once) the view closes with onClosed; cancel, or the back key,
 * closes it with onFailed.
 */
public class TermsOfService extends CommonWebView {

    // Both stay 0 until setLocation assigns them
    public static int TERMS_OF_SERVICE;
    public static int LOCATION_INFO;

    private TermsOfService() {
    }

    public static TermsOfService getInstance() {
        return TermsOfServiceHolder.instance;
    }

    private static class TermsOfServiceHolder {
        static final TermsOfService instance = new TermsOfService();
    }

    @Override
    public void setLocation(int location, int count) {
        TERMS_OF_SERVICE = location;
        LOCATION_INFO = location + 1;
    }

    /** onFailed without an activity or termsOfServiceUrl. */
    @Override
    public void show(final int location, final UIView.UIViewListener uiViewListener) {
        final String termsOfServiceUrl = SessionImpl.getInstance().getUrl("termsOfServiceUrl");
        final Activity activity = getActivity(termsOfServiceUrl, uiViewListener);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean locationInfo = location == LOCATION_INFO;
                ZalvovanDialog tosDialog = new ZalvovanDialog(activity, com.quarotia.Configuration.UIVIEW_DEFAULT_THEME) {
                    @Override
                    public void onBackPressed() {
                        findViewById(Utils.getViewId(activity, "nm_tos_terms_cancel_button_layout")).performClick();
                    }
                };
                tosDialog.setContentView(Utils.getLayoutId(activity, "nm_tos"));
                ((TextView) tosDialog.findViewById(Utils.getViewId(activity, "nm_tos_title"))).setText(
                        Utils.getStringId(activity, locationInfo ? "nm_terms_of_service_lbs_title" : "nm_terms_of_service_title"));

                String query = "?gameCode=" + Uri.encode(com.quarotia.Configuration.getGameCode()) + "&type=";
                String[] pages = locationInfo ? new String[] {"terms"} : new String[] {"terms", "personal"};
                String[] types = locationInfo ? new String[] {"location"} : pages;
                View[] checks = new View[pages.length];
                for (int i = 0; i < pages.length; i++) {
                    checks[i] = initPage(tosDialog, pages[i], termsOfServiceUrl + query + types[i], uiViewListener);
                }
                for (int i = 0; i < pages.length; i++) {
                    tosDialog.findViewById(Utils.getViewId(activity, "nm_tos_" + pages[i] + "_button_layout")).setOnClickListener(accept(tosDialog, checks, checks[i]));
                }
                if (locationInfo) {
                    tosDialog.findViewById(Utils.getViewId(activity, "nm_tos_personal_layout")).setVisibility(View.GONE);
                }
                tosDialog.findViewById(Utils.getViewId(activity, "nm_tos_agree_total_layout")).setOnClickListener(accept(tosDialog, checks, null));
                showDialog(tosDialog, uiViewListener);
            }
        });
    }

    /** Loads one page into nm_tos_<page>_webview and binds its cancel button; returns its check. */
    private View initPage(final ZalvovanDialog tosDialog, String page, String url, final UIView.UIViewListener uiViewListener) {
        WebView webView = (WebView) tosDialog.findViewById(Utils.getViewId(tosDialog.getContext(), "nm_tos_" + page + "_webview"));
        webView.loadUrl(url);
        View check = tosDialog.findViewById(Utils.getViewId(tosDialog.getContext(), "nm_tos_" + page + "_imageview"));
        tosDialog.findViewById(Utils.getViewId(tosDialog.getContext(), "nm_tos_" + page + "_cancel_button_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tosDialog.setOnDismissListener(null);
                tosDialog.dismiss();
                if (uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }
        });
        return check;
    }

    /**
     * Marks one page's check (or, with page null, every check) accepted; the dialog closes when
     * every check shown is.
     */
    private View.OnClickListener accept(final ZalvovanDialog tosDialog, final View[] checks, final View page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean all = true;
                for (View check : checks) {
                    if (page == null || check == page) {
                        check.setSelected(page == null || !check.isSelected());
                    }
                    all &= check.isSelected();
                }
                if (all) {
                    tosDialog.dismiss();
                }
            }
        };
    }
}
