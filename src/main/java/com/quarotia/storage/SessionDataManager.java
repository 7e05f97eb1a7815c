/*
 * Reads and writes the session's three values in one preference file through Preferences, with one
 * fixed key each.
 */
package com.quarotia.storage;

import android.content.Context;

/**
 * The session's stored values: the install referrer's ad key, this install's device key and the
 * push choice ("1"/"0").
 */
public class SessionDataManager {
	public static final String SETTING_FILENAME = "ZalvovanS.Session";

	public static final String KEY_AD_KEY = "ZalvovanS.AdKey";
	public static final String KEY_DEVICE_KEY = "ZalvovanS.DeviceKey";
	public static final String KEY_USE_PUSH = "ZalvovanS.UsePush";

	public static void setAdKey(Context context, String adKey) {
		// Setting a null or empty value deletes the key, so a later get gives null.
		Preferences.setString(context, SETTING_FILENAME, KEY_AD_KEY, adKey);
	}

	public static String getAdKey(Context context) {
		return Preferences.getString(context, SETTING_FILENAME, KEY_AD_KEY);
	}

	public static void setDeviceKey(Context context, String deviceKey) {
		Preferences.setString(context, SETTING_FILENAME, KEY_DEVICE_KEY, deviceKey);
	}

	public static String getDeviceKey(Context context) {
		return Preferences.getString(context, SETTING_FILENAME, KEY_DEVICE_KEY);
	}

	public static void setUsePush(Context context, String usePush) {
		// The value is stored as given; nothing here checks that it is "1" or "0".
		Preferences.setString(context, SETTING_FILENAME, KEY_USE_PUSH, usePush);
	}

	public static String getUsePush(Context context) {
		// Null until set, or when the context is null.
		return Preferences.getString(context, SETTING_FILENAME, KEY_USE_PUSH);
	}
}
