/*
 * Reports a kit's name, version and game code as a platform log through LogImpl, sent with
 * SDK_VERSION 6 and the number 1.
 */
package com.quarotia.uiview.chinarnauth;

import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ChinaRNAuthLog {

    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("kitName", kitName);
        attributes.put("version", version);
        attributes.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, attributes);
    }
}
