/*
 * Persists the exit module's version string in a private SharedPreferences file named "Exit",
 * opened lazily into a static field on first use. setVersion stores a non-empty value or removes
 * the key when given null or empty. getVersion returns the stored value, or "1.0.0" when none is
 * set. Both methods return early when the context is null.
 */
package com.quarotia.uiview.exit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ExitDataManager {

    public static final String SETTING_FILENAME = "Exit";
    public static final String KEY_VERSION = "ZalvovanS.ExitVersion";

    /**
     * Bound by the first non-null context; later contexts do not reopen the file.
     */
    private static SharedPreferences preferences = null;

    private static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (context == null)
            return;

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null)
            return null;

        createPreference(context);

        // Default returned until a version has been stored.
        String result = "1.0.0";
        result = preferences.getString(KEY_VERSION, result);

        return result;
    }
}
