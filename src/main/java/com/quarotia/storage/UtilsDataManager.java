/*
 * Stores an advertising ID and a limit-ad-tracking flag in one SharedPreferences file, opened on
 * first use and cached in a static field that every accessor shares. Each accessor does nothing,
 * or returns an empty string or false, when given a null Context. Setters write with commit, so
 * the value is on disk when they return.
 */
package com.quarotia.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UtilsDataManager {
	/**
	 * Set once by createPreference; after that, the Context passed to later calls is not used to
	 * open the file.
	 */
	private static SharedPreferences preferences;

	public static final String SETTING_FILENAME = "ZalvovanS.Utils";

	public static final String KEY_ADVERTISING_ID = "ZalvovanS.AdvertisingId";
	public static final String KEY_IS_LIMIT_ADTRAKING_ENABLED = "ZalvovanS.isLimitAdTrackingEnabled";

	static void createPreference(Context context) {
		if (preferences == null) {
			// Mode 0 is Context.MODE_PRIVATE.
			preferences = context.getSharedPreferences(SETTING_FILENAME, 0);
		}
	}

	public static void setAdvertisingId(Context context, String advertisingId) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();

		// A null or empty ID deletes the key, so getAdvertisingId then returns an empty string.
		if (TextUtils.isEmpty(advertisingId)) {
			editor.remove(KEY_ADVERTISING_ID);
		} else {
			editor.putString(KEY_ADVERTISING_ID, advertisingId);
		}

		editor.commit();
	}

	public static String getAdvertisingId(Context context) {
		if (context == null) {
			return new String();
		}

		createPreference(context);

		// A missing key yields an empty string rather than null.
		if (preferences.contains(KEY_ADVERTISING_ID)) {
			return preferences.getString(KEY_ADVERTISING_ID, null);
		} else {
			return new String();
		}
	}

	public static void setIsLimitAdTrackingEnabled(Context context, boolean isLimitAdTrackingEnabled) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, isLimitAdTrackingEnabled);
		editor.commit();
	}

	public static boolean getIsLimitAdTrackingEnabled(Context context) {
		if (context == null) {
			return false;
		}

		createPreference(context);
		// Reads false if the flag was never stored.
		return preferences.getBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, false);

	}
}
