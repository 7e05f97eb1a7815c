/*
 * Keeps a private SharedPreferences file holding a version string and url-to-date transaction
 * entries for the common web view. Each static method first calls createPreference, which opens
 * the file once and caches it in a static field. saveTransaction first deletes every stored string
 * entry whose value is not today's yyyyMMdd date, so only today's transactions survive a save. The
 * version key is exempt from that deletion.
 */
package com.quarotia.uiview.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CommonWebViewDataManager {
    static final String TAG = CommonWebViewDataManager.class.getSimpleName();

    public static final String SETTING_FILENAME = "ZalvovanS.CommonWebView";
    public static final String KEY_VERSION = "ZalvovanS.CommonWebViewVersion";

    /**
     * Set lazily from the first non-null context passed in; later contexts do not replace it.
     */
    private static SharedPreferences preferences;

    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Version is saved to Shared Preference
     */
    public static void setVersion(Context context, String version) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty version removes the key, so getVersion then falls back to 1.0.0.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Version is returned from Shared Preference
     */
    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);

        // This default is returned whenever no version is stored.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }

    /**
     * Saves the "date" value under the "url" key
     */
    public static void saveTransaction(Context context, JSONObject json) {
        if (context == null) {
            return;
        }

        // An empty JSON object writes nothing and skips the pruning; json itself must be non-null.
        if (json.length() <= 0) {
            return;
        }

        createPreference(context);
        removeNotUse();

        // optString turns a missing field into an empty string rather than null.
        String date = json.optString("date");
        String key = json.optString("url");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, date);
        editor.commit();
    }

    /**
     * Load data
     */
    public static String loadTransactions(Context context, String url) {
        // An empty url returns an empty string without opening preferences; for any other url,
        // context must be non-null.
        if (true == TextUtils.isEmpty(url)) {
            return "";
        }

        createPreference(context);

        return preferences.getString(url, "");
    }

    /**
     * Removes saved string entries, the version aside, whose value is not today's date
     */
    private static void removeNotUse() {
        Map<String, ?> keys = preferences.getAll();
        Iterator<String> iterator = keys.keySet().iterator();
        // yyyyMMdd gives year, month and day with no separators, the form compared against stored
        // values.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());

        while (true == iterator.hasNext()) {
            String key = iterator.next();
            Object value = keys.get(key);

            // Non-string values and the version key are left alone; instanceof already excludes
            // null.
            if (null != value && value instanceof String && !KEY_VERSION.equals(key)) {
                if (!((String) value).equals(today)) {
                    System.out.println("Delete not use data");
                    // Each stale entry is removed and committed on its own.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(key);
                    editor.commit();
                }
            }
        }
    }
}
