package com.quarotia.core;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the game's activity, which Session.createSession hands over, for the SDK's parts.
 */
public class ActivityManager {
    private Activity activity;

    private ActivityManager() {
    }

    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /** Null until an activity has been set. */
    public Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }
}
