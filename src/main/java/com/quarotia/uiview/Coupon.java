/*
 * Shows the coupon page for the current game and player in the common web view. On session
 * creation it reports its plug-in version once each time the stored version differs.
 */
package com.quarotia.uiview;

import android.content.Context;
import android.net.Uri;

import com.quarotia.UIView;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.SessionImpl;
import com.quarotia.uiview.coupon.CouponDataManager;
import com.quarotia.uiview.coupon.CouponLog;
import com.quarotia.uiview.v2.PromotionViewConfiguration;

/**
 * Plug-in that opens the player's coupon page (the session's couponUrl) in the common web view
 * with the coupon layout.
 */
public class Coupon extends CommonWebView {
    private static final String VERSION = "1.0.0.4200.4";

    // Stays 0 until setLocation assigns it
    public static int COUPON;

    private Coupon() {
    }

    public static Coupon getInstance() {
        return CouponHolder.instance;
    }

    private static class CouponHolder {
        static final Coupon instance = new Coupon();
    }

    @Override
    public void setLocation(int location, int count) {
        // Records the assigned location in the static field; count is ignored.
        COUPON = location;
    }

    /** onFailed without couponUrl or activity. */
    @Override
    public void show(int location, UIView.UIViewListener uiViewListener) {
        String couponUrl = SessionImpl.getInstance().getUrl("couponUrl");
        // getActivity answers onFailed itself when it returns null.
        if (getActivity(couponUrl, uiViewListener) == null) {
            return;
        }
        // couponUrl is taken to have no query of its own, since ? is appended; both values are
        // percent-encoded.
        String url = couponUrl + "?gameCode=" + Uri.encode(com.quarotia.Configuration.getGameCode())
                + "&playerId=" + Uri.encode(SessionImpl.getInstance().getPlayerID());
        showPage(url, "nm_coupon_view", "nm_coupon_dimmed_view", new PromotionViewConfiguration.Builder().build(), uiViewListener);
        // Logged once showPage has queued the dialog, before the dialog actually appears.
        CouponLog.showCoupon();
    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Comparing with the stored version means the report goes out only on the first session
        // after a version change.
        if (!VERSION.equals(CouponDataManager.getVersion(context))) {
            CouponDataManager.setVersion(context, VERSION);
            CouponLog.sendNewVersion(getClass().getSimpleName(), VERSION, com.quarotia.Configuration.getGameCode());
        }
    }
}
