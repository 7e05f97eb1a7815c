package com.quarotia.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * String values in a SharedPreferences file, looked up on each call (Android caches it), so a new
 * application context is always used. A null context reads null and writes nothing.
 */
class Preferences {

	static void setString(Context context, String file, String key, String value) {
		if (context == null) {
			return;
		}

		SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(file, 0).edit();
		// A null or empty value removes the key.
		if (TextUtils.isEmpty(value)) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	static String getString(Context context, String file, String key) {
		if (context == null) {
			return null;
		}

		return context.getApplicationContext().getSharedPreferences(file, 0).getString(key, null);
	}
}
