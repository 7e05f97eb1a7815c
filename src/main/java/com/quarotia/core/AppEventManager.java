package com.quarotia.core;

import android.net.Uri;

import com.quarotia.AppEvents;

/**
 * Holds the app's AppEvents listeners; the session hands deep links on to it, views their rewards.
 */
public class AppEventManager {
    private AppEvents.RewardListener rewardListener;
    private AppEvents.DeepLinkListener deepLinkListener;

    private AppEventManager() {
    }

    private static class AppEventManagerHolder {
        static final AppEventManager instance = new AppEventManager();
    }

    public static AppEventManager getInstance() {
        return AppEventManagerHolder.instance;
    }

    public void setRewardListener(AppEvents.RewardListener listener) {
        rewardListener = listener;
    }

    public void setDeepLinkListener(AppEvents.DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public void onRewarded() {
        if (rewardListener != null) {
            rewardListener.onRewarded();
        }
    }

    /**
     * nm<gameCode>://app.event.manager/purchase?resultCode=0, the link a finished purchase hands
     * back, is also a reward.
     */
    public void onDeepLink(Uri uri) {
        if (deepLinkListener != null) {
            deepLinkListener.onDeepLink(uri);
        }
        if ("app.event.manager".equals(uri.getAuthority()) && "/purchase".equals(uri.getPath())
                && "0".equals(uri.getQueryParameter("resultCode"))) {
            onRewarded();
        }
    }
}
