/*
 * Persists promotion state for the app in a private SharedPreferences file named Promotion and in
 * files under the app's internal files directory. Each promotion URL maps to a date string written
 * by saveTransaction, which first purges string entries that differ from today's yyyyMMdd date.
 * The version string and per-URL long skip counters live in the same preferences under prefixed
 * keys. Promotion HTML is stored as a file named from the encoded URL, and the preferences handle
 * is created lazily and cached in one static field that all methods share.
 */
package com.quarotia.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PromotionDataManager {

    public static final String SETTING_FILENAME = "Promotion";
    public static final String KEY_VERSION = "ZalvovanS.PromotionVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.PromotionSkipCount";

    /**
     * Created by the first call that passes a Context and reused afterwards, even when a later
     * call passes a different Context.
     */
    private static SharedPreferences preferences = null;

    private static void createPreference(Context context) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Reads the keys date and promotionUrl; a missing key becomes an empty string through
     * optString. For example, {date: D, promotionUrl: U} stores U -> D.
     */
    public static void saveTransaction(Context context, JSONObject promotionData) {

        if (context == null) {
            return;
        }

        // Nothing is written for an object with no keys.
        if (0 >= promotionData.length()) {
            return;
        }

        createPreference(context);
        // This runs before writing. It removes every String entry whose value is not today's date,
        // except KEY_VERSION; long skip counts are kept.
        removeNotUse();

        String date = promotionData.optString("date");
        String promotionUrl = promotionData.optString("promotionUrl");

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(promotionUrl, date);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * Returns the date stored for the URL. It returns an empty string when the URL is empty or
     * nothing is stored.
     */
    public static String loadTransactions(final Context context, String promotionUrl) {

        if (true == TextUtils.isEmpty(promotionUrl)) {
            return "";
        }

        createPreference(context);
        return preferences.getString(promotionUrl, "");
    }

    /**
     * Only String entries other than KEY_VERSION are candidates, so skip counts, which are stored
     * as longs, are never removed. For example, if today is D and the entries are U1 -> D and U2
     * -> E, U2 is removed. Each removal is committed separately.
     */
    private static void removeNotUse() {
        Map<String, ?> dataSet = preferences.getAll();
        Set<String> keys = dataSet.keySet();
        Iterator iterator = keys.iterator();
        // Uses the device's default locale and the clock's current date, so "today" follows the
        // device settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = format.format(new Date());

        while (true == iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = dataSet.get(key);

            if (null != value && value instanceof String && !KEY_VERSION.equals(key)) {
                if (!((String) value).equals(today)) {
                    System.out.println("Delete not use data");

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(key);
                    editor.commit();
                }
            }
        }
    }

    /**
     * The URL, encoded (slashes too), is the file name, and an existing file is overwritten.
     * Errors are only logged.
     */
    public static void insertHtmlToDB(Context context, String promotionURL, String html) {
        try {
            File file = new File(context.getFilesDir(), Uri.encode(promotionURL));
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(html.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the file that insertHtmlToDB wrote for the same URL. Returns null when no file
     * exists or reading fails. Bytes are decoded with the platform default charset, the same
     * charset getBytes uses when writing.
     */
    public static String getFileData(Context context, String promotionURL) {
        File file = new File(context.getFilesDir(), Uri.encode(promotionURL));
        if (true == file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                fis.read(data);
                fis.close();
                return new String(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * An empty or null value removes the key, so getVersion then falls back to 1.0.0.
     */
    public static void setVersion(Context context, String value) {
        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, value);
        }
        editor.commit();
    }

    /**
     * Returns null for a null context and 1.0.0 when nothing is stored.
     */
    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0");
    }

    /**
     * The key is KEY_SKIP_COUNT + "_" + URL; for example, URL U gives
     * ZalvovanS.PromotionSkipCount_U. With an empty URL, the value is ignored and that key is
     * removed instead.
     */
    public static void setSkipCount(Context context, String promotionUrl, long value) {
        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(promotionUrl)) {
            editor.remove(KEY_SKIP_COUNT + "_" + promotionUrl);
        } else {
            editor.putLong(KEY_SKIP_COUNT + "_" + promotionUrl, value);
        }
        editor.commit();
    }

    /**
     * Returns zero for a null context or when no count is stored.
     */
    public static long getSkipCount(Context context, String promotionUrl) {
        if (context == null) {
            return 0;
        }

        createPreference(context);
        return preferences.getLong(KEY_SKIP_COUNT + "_" + promotionUrl, 0);
    }
}
