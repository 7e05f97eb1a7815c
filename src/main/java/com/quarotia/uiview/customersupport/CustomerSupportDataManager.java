/*
 * Keeps customer-support data in a private SharedPreferences file: a version string under a fixed
 * key, and a date string for each URL key. The preferences handle lives in a static field that is
 * created lazily by whichever call first brings a context, and every method calls createPreference
 * before touching it. saveTransaction first prunes every String entry except the version whose
 * value is not today's yyyyMMdd date, then writes the new url-to-date pair. loadTransactions reads
 * that pair back, or returns "" when none is stored.
 */
package com.quarotia.uiview.customersupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CustomerSupportDataManager{

	static final String TAG = "CustomerSupportDataManager";
    public static final String SETTING_FILENAME = "ZalvovanS.CustomerSupport";
    public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";

    /**
     * Shared by all methods. Once it is set, the context passed by later calls is not used to
     * reopen the file.
     */
    private static SharedPreferences preferences = null;

	/* package */ static void createPreference(Context context) {
		if (preferences == null) {
	        preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static void setVersion(Context context, String version) {
		if (context == null)
			return;
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		// A null or empty version removes the key, so getVersion falls back to its default.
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
		
		// Returned whenever no version has been stored.
		String result = "1.0.0.4000";
		result = preferences.getString(KEY_VERSION, result);
		
		return result;
	}

	public static void saveTransaction(Context context,JSONObject  transaction) {
		if(context == null) { return; }
		// transaction must be non-null. An empty object stores nothing and leaves old entries untouched.
		if(transaction.length() <= 0) { return; }
		
		createPreference(context);
		
		//	unnecessary data clear
		removeNotUse();
		
		// optString yields "" for a missing field, so a transaction without "url" is stored under
		// the empty key.
		String value = transaction.optString("date");
		String key = transaction.optString("url");

		SharedPreferences.Editor editor = preferences.edit();
		// Written after pruning, so this entry is kept even when its date is not today. It may be
		// removed by the next save.
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String loadTransactions( Context context, String url ) {
		if ( true == TextUtils.isEmpty(url) ) {
			return "";
		}

		createPreference(context);
		
		String result = "";
		
		// An empty url never reaches here; an unknown url returns "".
		result = preferences.getString(url, result);
		
		return result;
	}
	
	/**
	 * Removes every String entry whose value is not today's date in yyyyMMdd form. Null and
	 * non-String values and the version are kept.
	 */
	private static void removeNotUse(){
		Map<String, ?> map = preferences.getAll();
		Iterator<String> iterator = map.keySet().iterator();

		// today
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date date = new Date();
		String today = dateFormat.format(date);
		
		// Each removal commits on its own, and iteration runs over the map returned by getAll.
		while ( true == iterator.hasNext() ) {
			String key = iterator.next();
			Object value = map.get( key );
			if ( value == null ) {
				continue;
			}
			
			// A value that differs from today in any way is deleted, including one in another
			// format.
			if ( value instanceof String && !KEY_VERSION.equals(key) ) {
				String date_str = (String)value;
				
				//today is not matched
				if(false == date_str.equals(today) ) {
					System.out.println("Delete not use data");
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove(key);
					editor.commit();
				}
			}
			
		}
	}
}
