// Stand-in for Tencent's XG push SDK, com.tencent.android.tpush.XGPushManager (not served by Maven
// Central). It keeps the account registered for this device in the app's SharedPreferences.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    static final String PREFERENCES = "XGPushManager";
    static final String KEY_ACCOUNT = "account";

    public static void registerPush(Context context, String account) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_ACCOUNT, account).commit();
    }

    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT).commit();
    }
}
