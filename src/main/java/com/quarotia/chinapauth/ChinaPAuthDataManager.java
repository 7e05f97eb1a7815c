/*
 * Stores a version string and an expiry value in a private SharedPreferences file through static
 * methods. The preferences object is opened on the first call with a non-null context and then
 * reused from a static field. An empty version or a zero expiry removes its key, so the getters
 * then return their defaults, "0.0.0.0000" and 0.
 */
package com.quarotia.chinapauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ChinaPAuthDataManager {
	private static SharedPreferences pref;

	public static final String SETTING_FILENAME = "ZalvovanS.Auth";
	public static final String KEY_VERSION = "ChinaPAuth.VERSION";
	public static final String KEY_EXPIRES_IN = "ChinaPAuth.EXPIRES_IN";

	public static void createPreference(Context context) {
		if (pref == null) {
			pref = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static void setVersion(Context context, String version) {
		if (context == null) { return; }

		createPreference(context);

		SharedPreferences.Editor editor = pref.edit();
		if (TextUtils.isEmpty(version)) { editor.remove(KEY_VERSION); }
		else { editor.putString(KEY_VERSION, version); }
		// commit writes synchronously and blocks the caller until the change is stored.
		editor.commit();
	}

	public static String getVersion(Context context) {
		if (context == null) { return null; }

		createPreference(context);

		return pref.getString(KEY_VERSION, "0.0.0.0000");
	}

	public static void setExpiresIn(Context context, long expiresIn) {
		if (context == null) { return; }

		createPreference(context);

		SharedPreferences.Editor editor = pref.edit();
		if (expiresIn == 0L) { editor.remove(KEY_EXPIRES_IN); }
		else { editor.putLong(KEY_EXPIRES_IN, expiresIn); }
		editor.commit();
	}

	public static long getExpiresIn(Context context) {
		// A null context gives 0, the same value as an unset expiry.
		if (context == null) { return 0L; }

		createPreference(context);

		return pref.getLong(KEY_EXPIRES_IN, 0L);
	}
}
