/*
 * Builds a small parameter map and sends it through LogImpl.sendPlatformLog under a category
 * constant and a fixed sub-type number. QQImpl calls sendNewVersion when its stored version
 * changes and getMyProfile after a successful profile request.
 */
package com.quarotia.qq;

import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class QQLog {
	public static final int COMMUNITY = 101;
	public static final int SDK_VERSION = 6;
	
	/**
	 * Logged under SDK_VERSION with sub-type 1.
	 */
	public static void sendNewVersion(String kitName, String ver, String gameId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("kitName", kitName);
		parameters.put("version", ver);
		parameters.put("gameCode", gameId);
		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, parameters);
	}
	
	/**
	 * QQImpl passes its channel code.
	 */
	public static void getMyProfile(String channelCode, String gameId) {
		// These keys are capitalized, unlike the lower-case keys in sendNewVersion, and are logged
		// under COMMUNITY with sub-type 7.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("GameCode", gameId);
		parameters.put("ChannelCode", channelCode);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, parameters);
	}
}
