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
	 * Sends a GET to callbackUrl followed by "/channel/certifications"; a trailing slash on
	 * callbackUrl gives a double slash. Game token and player id come from the current session.
	 * The listener receives the result asynchronously.
	 */
	public static void checkAuthentication(String callbackUrl, String authenticationType, String entityId, HttpAsyncTask.HttpAsyncTaskListener HttpAsyncTaskListener) {
		Log.d(TAG, "Request checkAuthentication");
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(callbackUrl).append("/channel/certifications");
					
		HttpAsyncTask http = new HttpAsyncTask(buffer.toString(), "GET");
		http.addHeader("Accept", "application/json");
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("gameToken", SessionImpl.getInstance().getGameToken());
		param.put("channelCode", authenticationType);
		param.put("channelUserKey", entityId);
		param.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
		param.put("playerId", SessionImpl.getInstance().getPlayerID());
		
		http.execute(param, HttpAsyncTaskListener);
	}
}
