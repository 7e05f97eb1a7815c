package com.quarotia.uiview.exit;

import com.quarotia.Configuration;
import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform logs of the exit popup, sent in the PROMOTION category like the other views' logs;
 * the second argument tells the events apart.
 */
public class ExitLog {
    public static final int PROMOTION = 102;

    public static void showExitView(int seq) {
        send(0x1C, "ExitKey", seq);
    }

    /** key: the game's seq, or -1 cancel, -3 close. */
    public static void clickExitView(int key) {
        send(0x1D, "ExitKey", key);
    }

    public static void exitGame(int key) {
        send(0x1E, "ExitKey", key);
    }

    private static void send(int screen, String name, int value) {
        Map<String, Object> logBody = new HashMap<String, Object>();
        logBody.put(name, value);
        logBody.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(PROMOTION, screen, logBody);
    }
}
