/*
 * Builds parameter maps for ChinaPAuth events and hands each one to LogImpl.sendPlatformLog with a
 * pair of numeric identifiers. Every map carries gameCode; most methods add one event-specific
 * value such as a result code or a type. sendNewVersion uses the class constants as its
 * identifiers, while the other methods pass 1 and a fixed event number.
 */
package com.quarotia.chinapauth;

import com.quarotia.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ChinaPAuthLog {

    /**
     * Used with ACCOUNT only by sendNewVersion, as the first two arguments to sendPlatformLog.
     */
    public static final int SDK_VERSION = 6;

    public static final int ACCOUNT = 1;

    public static void sendNewVersion(String name, String version, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("kitName", name);
        params.put("version", version);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, params);
    }

    public static void sendShowUI(int type, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("chinapauth_ui_type", type);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 71, params);
    }

    /**
     * Receives 0 on success or the same negative code given to the listener, for example -1901002
     * when no game token exists.
     */
    public static void sendLogin(int result, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("chinapauth_login_result", result);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 72, params);
    }

    /**
     * Gets the -1903xxx codes from autoSignIn, logged under its own key and event number, apart
     * from sendLogin.
     */
    public static void sendAutoLogin(int result, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("chinapauth_auto_login_result", result);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 73, params);
    }

    public static void sendGetAccount(int isExist, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("chinapauth_is_exist", isExist);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 74, params);
    }

    public static void sendReqSMS(int type, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("chinapauth_sms_type", type);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 75, params);
    }

    /**
     * Carries only gameCode, so the event number alone tells it apart from the other events.
     */
    public static void sendVerifySMS(String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 76, params);
    }

    public static void sendReqEmail(int type, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("chinapauth_mail_type", type);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 77, params);
    }

    public static void sendVerifyEmail(String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 78, params);
    }

    public static void sendJoin(String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 79, params);
    }

    public static void sendSetPassword(String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 80, params);
    }

    /**
     * Event number 82 is passed as-is, like the others.
     */
    public static void sendModifyPhoneNumber(int type, String gameCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("chinapauth_auth_type", type);
        params.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(1, 82, params);
    }

}
