/*
 * Stores and reads one version string in a private SharedPreferences file. The file is loaded
 * lazily into a static field that both accessors share, and each accessor returns before touching
 * that field when the context is null.
 */
package com.quarotia.uiview.chinarnauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ChinaRNAuthDataManager {
    public static final String KEY_VERSION = "QuaroTia.ChinaRNAuthVersion";
    public static final String SETTING_FILENAME = "QuaroTia.ChinaRNAuth";
    private static SharedPreferences preferences;

    /**
     * Caches the preferences on first call only; later calls ignore the context passed in.
     */
    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Returns null for a null context; otherwise returns the stored string, or the fixed default
     * when nothing has been saved.
     */
    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }
        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }

    public static void setVersion(Context context, String version) {
        if (context == null) {
            return;
        }
        createPreference(context);
        SharedPreferences.Editor edit = preferences.edit();
        // An empty or null version removes the key, so later reads fall back to the default in
        // getVersion.
        if (TextUtils.isEmpty(version)) {
            edit.remove(KEY_VERSION);
        } else {
            edit.putString(KEY_VERSION, version);
        }
        // commit writes synchronously, so the value is persisted before setVersion returns.
        edit.commit();
    }
}
