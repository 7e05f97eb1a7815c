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

    public void onDeepLink(Uri uri) {
        if (deepLinkListener != null) {
            deepLinkListener.onDeepLink(uri);
        }
    }
}
