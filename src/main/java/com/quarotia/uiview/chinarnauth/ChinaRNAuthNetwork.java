package com.quarotia.uiview.chinarnauth;

import com.quarotia.Log;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class ChinaRNAuthNetwork {
	private static final String TAG = ChinaRNAuthNetwork.class.getName();

	/**
	 * Sends a GET to baseUrl followed by "/channel/certifications"; a trailing slash on
	 * baseUrl gives a double slash. Game token and player id come from the current session.
	 * The listener receives the result asynchronously.
	 */
	public static void checkAuthentication(String baseUrl, String channelCode, String channelUserKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request checkAuthentication");
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(baseUrl).append("/channel/certifications");
					
		HttpAsyncTask http = new HttpAsyncTask(buffer.toString(), "GET");
		http.addHeader("Accept", "application/json");
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("gameToken", SessionImpl.getInstance().getGameToken());
		param.put("channelCode", channelCode);
		param.put("channelUserKey", channelUserKey);
		param.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
		param.put("playerId", SessionImpl.getInstance().getPlayerID());
		
		http.execute(param, listener);
	}
}
