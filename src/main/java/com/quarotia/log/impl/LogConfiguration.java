package com.quarotia.log.impl;

import com.quarotia.core.SessionImpl;

/**
 * Where logs go and in which form. Neither the server's URL map nor the SDK's configuration lists
 * diet logs, so every log goes in origin form.
 */
public class LogConfiguration {

    /** The log server's key in the session's URL map. */
    static final String KEY_LOG_URL = "logUrl";

    static boolean isDietGameLog(int logId, int logDetailId) {
        return false;
    }

    static boolean isDietPlatformLog(int logId, int logDetailId) {
        return false;
    }

    static String getLogUrl() {
        return SessionImpl.getInstance().getUrl(KEY_LOG_URL);
    }
}
