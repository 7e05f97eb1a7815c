package com.quarotia.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Links a channel's signed-in ID to a player on the platform's auth server (authUrl).
 */
public class ChannelNetwork {
    public static final String SET_CHANNEL_PATH = "/v2/channel/set";

    /**
     * POSTs the channel's own values (extra: its open ID or access token) with the player's:
     * playerID, characterID and gameToken are what the session hands to IChannel.setChannel.
     */
    public static void setChannel(Map<String, String> extra, String authUrl, String channelCode, String playerID,
                                  String gameCode, String characterID, String deviceKey, String gameToken,
                                  String nmDeviceKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>(extra);
        params.put("channelCode", channelCode);
        params.put("playerID", playerID);
        params.put("gameCode", gameCode);
        params.put("characterID", characterID);
        params.put("deviceKey", deviceKey);
        params.put("gameToken", gameToken);
        params.put("nmDeviceKey", nmDeviceKey);

        HttpAsyncTask task = new HttpAsyncTask(authUrl + SET_CHANNEL_PATH, "POST");
        task.addHeader("Accept", "application/json");
        task.execute(params, listener);
    }
}
