/*
 * Caches SKU lists in SharedPreferences, one preference file per name. Each file stores a single
 * JSON string under "skulist" that holds a "list" array and, for versioned saves, a "version" and
 * a "timestamp". A static in-memory map mirrors each name's version and timestamp; it is filled
 * lazily from storage and refreshed by versioned saves. Every method locks on the CacheManager
 * class, so reads and writes from different threads are serialized.
 */
package com.quarotia.billing.sku;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarotia.billing.refer.IAPSku;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

    public static final String TIMESTAMP = "timestamp";
    public static final String VERSION = "version";
    public static final String LIST = "list";
    public static final String SKULIST = "skulist";

    public static final String TAG = "CacheManager";

    /**
     * The first map keeps one SharedPreferences handle per name. The second caches each name's
     * version and timestamp so that getVersion and getTimestamp avoid reparsing the stored JSON.
     */
    public static final HashMap<String, SharedPreferences> preferences;
    public static final HashMap<String, VerInfo> verinfos;

    static {
        preferences = new HashMap<String, SharedPreferences>();
        verinfos = new HashMap<String, VerInfo>();
    }

    /**
     * The first call for a name opens its private preference file and keeps the handle; later
     * calls return that handle whatever context they pass.
     */
    public static synchronized SharedPreferences createPreference(Context context, String name) {

        SharedPreferences stored = null;

        if (preferences.containsKey(name)) {
            stored = preferences.get(name);
        }
        else {
            stored = context.getSharedPreferences(name, Context.MODE_PRIVATE);

            preferences.put(name, stored);
        }

        return stored;
    }

    /**
     * Writes only the list, without a version or timestamp, and evicts the cached version info. A
     * later getVersion then fails in loadInformation because VERSION is missing, and it falls back
     * to a blank entry with a null version and a timestamp of 0.
     */
    public static void saveSkuList(Context context, String name, String value) {

        synchronized(CacheManager.class) {

            if (context == null) return;
            if (value == null) return;

            JSONObject json = new JSONObject();
            try {
                // value must be JSON array text; if it fails to parse, nothing is written.
                json.put(LIST, new JSONArray(value));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            SharedPreferences preferences = createPreference(context, name);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SKULIST, json.toString());
            editor.commit();
            verinfos.remove(name);
        }
    }

    /**
     * The timestamp is the current time in milliseconds. setVerInfo runs only after the array
     * parses, so an invalid value leaves both the stored data and the cached info unchanged.
     */
    public static synchronized void saveSkuList(Context context, String name, String version, String value) {

        if (context == null) return;
        if (value == null) return;

        SharedPreferences preferences = createPreference(context, name);

        long timestamp = new Date().getTime();
        JSONObject json = new JSONObject();
        try {

            json.put(VERSION, version);
            json.put(TIMESTAMP, timestamp);
            json.put(LIST, new JSONArray(value));
            setVerInfo(name, version, timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SKULIST, json.toString());
        editor.commit();
    }

    @SuppressWarnings({ "unused", "unchecked" })
	public static synchronized List<IAPSku> loadSkuList(Context context, String name) {
        SharedPreferences preferences = createPreference(context, name);

        String source = preferences.getString(SKULIST, "");
        if (source.length() == 0) return null;

        JSONArray array;
        List<IAPSku> fromJson;

        try {
            JSONObject json = new JSONObject(source);
            fromJson = new ArrayList<IAPSku>();

            array = json.getJSONArray(LIST);

            for (int j = 0; j < array.length(); ++j) {
                JSONObject object = array.getJSONObject(j);
                fromJson.add(new IAPSku(object));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return fromJson;
    }

    /**
     * Returns the stored "list" array as JSON text, or null when nothing is stored or parsing
     * fails; updateTimestamp uses it to re-save the same list.
     */
    private static synchronized String loadSkuString(Context context, String name) {
        SharedPreferences preferences = createPreference(context, name);

        String value = "";
        String source = preferences.getString(SKULIST, "");
        if (source.length() == 0) return null;

        try {
            JSONObject json = new JSONObject(source);
            JSONArray jsonArray = json.getJSONArray(LIST);
            value = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return value;
    }

    /**
     * Rewrites the stored list with its stored version and a fresh timestamp. When nothing is
     * stored, source is null and the versioned saveSkuList returns without writing anything.
     */
    public static synchronized void updateTimestamp(Context context, String name) {
        loadInformation(context, name);
        String source = loadSkuString(context, name);
        VerInfo info = getVerInfo(context, name);
        saveSkuList(context, name, info.version, source);
    }

    /**
     * Returns false when nothing is stored or when "version" or "timestamp" is missing, as after
     * an unversioned save. On success it replaces the cached entry for the name.
     */
    public static synchronized boolean loadInformation(Context context, String name) {

        SharedPreferences preferences = createPreference(context, name);

        String source = preferences.getString(SKULIST, "");
        if (source.length() == 0) return false;

        try {
            JSONObject json = new JSONObject(source);
            String version = json.getString(VERSION);
            long timestamp = json.getLong(TIMESTAMP);

            setVerInfo(name, version, timestamp);

        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    public static synchronized boolean isSkuList(Context context, String name) {

        SharedPreferences preferences = createPreference(context, name);

        String source = preferences.getString(SKULIST, "");
        if (source.length() == 0) return false;

        // getJSONArray throws rather than returning null when "list" is missing or is not an
        // array, so that case is handled by the catch.
        try {
            JSONObject json = new JSONObject(source);
            JSONArray jsonArray = json.getJSONArray(LIST);
            if (jsonArray == null) return false;

        } catch (JSONException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Returns null when the name has no versioned data.
     */
    public static synchronized String getVersion(Context context, String name) {

        VerInfo info = getVerInfo(context, name);
        return info.version;
    }

    /**
     * Returns 0 when the name has no versioned data.
     */
    public static synchronized long getTimestamp(Context context, String name) {

        VerInfo info = getVerInfo(context, name);
        return info.timestamp;
    }

    /**
     * Checks the cache first, then tries to load from storage. If both fail it caches a blank
     * entry, which stays in place until a versioned save or an unversioned save replaces or
     * removes it.
     */
    private static synchronized VerInfo getVerInfo(Context context, String name) {
        VerInfo info = null;

        if (verinfos.containsKey(name)) {
            info = verinfos.get(name);
        }
        else {
            if (loadInformation(context, name)) {
                info = verinfos.get(name);
            }
            else {
                // VerInfo is a non-static inner class, so creating one needs an enclosing
                // CacheManager instance.
                info = new CacheManager().new VerInfo();
                verinfos.put(name, info);
            }
        }

        return info;
    }

    private static synchronized void setVerInfo(String name, String version, long timestamp) {

        if (verinfos.containsKey(name)) {
            verinfos.remove(name);
        }

        VerInfo info = new CacheManager().new VerInfo();
        info.version = version;
        info.timestamp = timestamp;

        verinfos.put(name, info);
    }

    class VerInfo {
        public String version;
        public long timestamp;

        public VerInfo() {
            version = null;
            timestamp = 0;
        }
    }
}
