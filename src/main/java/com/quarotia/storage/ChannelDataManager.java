/*
 * Stores and reads one channel's token and connected channel ID in the Channel preference file,
 * with one key per channel formed from a prefix plus the name.
 */
package com.quarotia.storage;

import android.content.Context;

/**
 * Per channel (keyed by the channel's getName()): the channel's token and the channel ID the
 * player is connected with.
 */
public class ChannelDataManager {
	public static final String SETTING_FILENAME = "ZalvovanS.Channel";

	public static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken.";
	public static final String KEY_CONNECTED_CHANNEL_ID = "ZalvovanS.ConnectedChannelID.";

	public static void setChannelToken(Context context, String channelName, String token) {
		// The key is the prefix followed by the name, so channel X gives ZalvovanS.ChannelToken.X;
		// a null or empty token removes it.
		Preferences.setString(context, SETTING_FILENAME, KEY_CHANNEL_TOKEN + channelName, token);
	}

	public static String getChannelToken(Context context, String channelName) {
		return Preferences.getString(context, SETTING_FILENAME, KEY_CHANNEL_TOKEN + channelName);
	}

	public static void setConnectedChannelID(Context context, String channelName, String channelID) {
		Preferences.setString(context, SETTING_FILENAME, KEY_CONNECTED_CHANNEL_ID + channelName, channelID);
	}

	public static String getConnectedChannelID(Context context, String channelName) {
		// Null when nothing is stored for this channel or when the context is null.
		return Preferences.getString(context, SETTING_FILENAME, KEY_CONNECTED_CHANNEL_ID + channelName);
	}
}
