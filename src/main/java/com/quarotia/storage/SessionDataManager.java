package com.quarotia.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The session's stored values: the install referrer's ad key.
 */
public class SessionDataManager {
	public static final String SETTING_FILENAME = "ZalvovanS.Session";

	public static final String KEY_AD_KEY = "ZalvovanS.AdKey";

	// Looked up on each call (Android caches it), so a new application context is always used.
	static SharedPreferences getPreference(Context context) {
		return context.getApplicationContext().getSharedPreferences(SETTING_FILENAME, 0);
	}

	public static void setAdKey(Context context, String adKey) {
		if (context == null) {
			return;
		}

		SharedPreferences.Editor editor = getPreference(context).edit();
		if (TextUtils.isEmpty(adKey)) {
			editor.remove(KEY_AD_KEY);
		} else {
			editor.putString(KEY_AD_KEY, adKey);
		}
		editor.commit();
	}

	public static String getAdKey(Context context) {
		if (context == null) {
			return null;
		}

		return getPreference(context).getString(KEY_AD_KEY, null);
	}
}
