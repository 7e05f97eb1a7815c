package com.quarotia.uiview.v2;

import android.net.Uri;

import com.quarotia.UIView;
import com.quarotia.core.SessionImpl;
import com.quarotia.uiview.CommonWebView;

/**
 * Plug-in that opens the promotion page of a location (the session's promotionUrl) in the common
 * web view with the promotion layout and the configuration set by setViewConfiguration.
 */
public class Promotion extends CommonWebView {

    // The first of the promotion locations; stays 0 until setLocation assigns it
    public static int PROMOTION;

    private PromotionViewConfiguration configuration;

    private Promotion() {
    }

    public static Promotion getInstance() {
        return PromotionHolder.instance;
    }

    private static class PromotionHolder {
        static final Promotion instance = new Promotion();
    }

    @Override
    public void setLocation(int location, int count) {
        PROMOTION = location;
    }

    /** onFailed without promotionUrl or activity. The page is the location's place among the promotion locations. */
    @Override
    public void show(int location, UIView.UIViewListener uiViewListener) {
        String promotionUrl = SessionImpl.getInstance().getUrl("promotionUrl");
        if (getActivity(promotionUrl, uiViewListener) == null) {
            return;
        }
        if (configuration == null) {
            configuration = new PromotionViewConfiguration.Builder().build();
        }
        String url = promotionUrl + "?gameCode=" + Uri.encode(com.quarotia.Configuration.getGameCode())
                + "&playerId=" + Uri.encode(SessionImpl.getInstance().getPlayerID())
                + "&location=" + (location - PROMOTION);
        showPage(url, "nm_promotion_v2_view", "nm_promotion_v2_dimmed_view", configuration, uiViewListener);
    }

    /** Takes effect on the next show; null brings back the default. */
    public static void setViewConfiguration(PromotionViewConfiguration configuration) {
        getInstance().configuration = configuration;
    }
}
