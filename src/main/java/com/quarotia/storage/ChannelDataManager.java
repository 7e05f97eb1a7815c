package com.quarotia.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Per channel (keyed by the channel's getName()): the channel's token and the channel ID the
 * player is connected with.
 */
public class ChannelDataManager {
	public static final String SETTING_FILENAME = "ZalvovanS.Channel";

	public static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken.";
	public static final String KEY_CONNECTED_CHANNEL_ID = "ZalvovanS.ConnectedChannelID.";

	// Looked up on each call (Android caches it), so a new application context is always used.
	static SharedPreferences getPreference(Context context) {
		return context.getApplicationContext().getSharedPreferences(SETTING_FILENAME, 0);
	}

	private static void setString(Context context, String key, String value) {
		if (context == null) {
			return;
		}

		SharedPreferences.Editor editor = getPreference(context).edit();
		// A null or empty value removes the key.
		if (TextUtils.isEmpty(value)) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	private static String getString(Context context, String key) {
		if (context == null) {
			return null;
		}

		return getPreference(context).getString(key, null);
	}

	public static void setChannelToken(Context context, String channelName, String token) {
		setString(context, KEY_CHANNEL_TOKEN + channelName, token);
	}

	public static String getChannelToken(Context context, String channelName) {
		return getString(context, KEY_CHANNEL_TOKEN + channelName);
	}

	public static void setConnectedChannelID(Context context, String channelName, String channelID) {
		setString(context, KEY_CONNECTED_CHANNEL_ID + channelName, channelID);
	}

	public static String getConnectedChannelID(Context context, String channelName) {
		return getString(context, KEY_CONNECTED_CHANNEL_ID + channelName);
	}
}
