/*
 * Sends platform log events for the WeChat plug-in through LogImpl. One event reports a plug-in
 * version, and the other reports a profile fetch.
 */
package com.quarotia.wechat;

import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class WeChatLog {
    /**
     * Log category passed to sendPlatformLog for version reports.
     */
    public static final int SDK_VERSION = 6;
    /**
     * Log category passed to sendPlatformLog for profile events.
     */
    public static final int COMMUNITY = 101;

    public WeChatLog() {
    }

    /**
     * Called from WeChatImpl only when isNewVersion reports a change.
     */
    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String,Object> platformParameters = new HashMap();
        platformParameters.put("kitName", kitName);
        platformParameters.put("version", version);
        platformParameters.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, platformParameters);
    }

    /**
     * Note that the key names here start with capital letters, unlike those in sendNewVersion.
     */
    public static void getMyProfile(String channelCode, String gameCode) {
        Map<String,Object> platformParameters = new HashMap();
        platformParameters.put("GameCode", gameCode);
        platformParameters.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, platformParameters);
    }
}
