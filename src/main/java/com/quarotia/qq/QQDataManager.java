/*
 * Stores the QQ channel's plug-in version, the login's expires_in string and a local expiry time
 * in one private SharedPreferences file, opened on first use and cached in a static field. Each
 * accessor returns early (null or -1) on a null context, then calls createPreference before
 * touching the cache. Setters delete the key for an empty string or -1, so the getters then fall
 * back to their defaults ("0.0.0.0000", "0", -1).
 */
package com.quarotia.qq;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class QQDataManager {
	public static final String SETTING_FILENAME = "ZalvovanS.Auth";
	public static final String KEY_VERSION = "ZalvovanS.QQVersion";
	public static final String KEY_EXPIRES_IN = "ZalvovanS.QQExpiresIn";
	public static final String KEY_EXPIRES_IN_LOCAL = "ZalvovanS.QQExpiresInLocal";
	/**
	 * Shared by every accessor; the first non-null context passed in opens it, and later contexts
	 * only reuse it.
	 */
	private static SharedPreferences preferences;
	
	/**
	 * Opens the file at most once; every accessor calls this first because the field is null until
	 * then.
	 */
	public static void createPreference(Context context) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	public static void setVersion(Context context, String version) {
		if (context == null) {
			return;
		}
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		} else {
			editor.putString(KEY_VERSION, version);	
		}
		// commit writes synchronously and reports success as a boolean, which is ignored here.
		editor.commit();
	}
	
	public static String getVersion(Context context) {
		if (context == null) {
			return null;
		}
		createPreference(context);
		// The default differs from QQImpl.VERSION, so isNewVersion returns true the first time it
		// runs.
		return preferences.getString(KEY_VERSION, "0.0.0.0000");
	}
	
	public static void setExpiresIn(Context context, String expiresIn) {
		if (context == null) {
			return;
		}
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		if (TextUtils.isEmpty(expiresIn)) {
			editor.remove(KEY_EXPIRES_IN);
		} else {
			editor.putString(KEY_EXPIRES_IN, expiresIn);	
		}
		editor.commit();
	}
	
	public static String getExpiresIn(Context context) {
		if (context == null) {
			return null;
		}
		createPreference(context);
		return preferences.getString(KEY_EXPIRES_IN, "0");
	}
	
	public static void setExpiresInLocal(Context context, long expiresInLocal) {
		if (context == null) {
			return;
		}
		
		createPreference(context);
		
		SharedPreferences.Editor editor = preferences.edit();
		// -1 is both the "clear" input and the getter's default, so clearing and reading a missing
		// key agree.
		if (expiresInLocal == -1) {
			editor.remove(KEY_EXPIRES_IN_LOCAL);
		} else {
			editor.putLong(KEY_EXPIRES_IN_LOCAL, expiresInLocal);	
		}
		editor.commit();
	}

	public static long getExpiresInLocal(Context context) {
		if (context == null) {
			return -1;
		}
		
		createPreference(context);
		return preferences.getLong(KEY_EXPIRES_IN_LOCAL, -1);
	}
}
