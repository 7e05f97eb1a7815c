/*
 * Reads and writes the WeChat refresh token, its expiry value and a version string in one private
 * SharedPreferences file. Every accessor returns early when it has no context. Otherwise it opens
 * the file once through createPreference into a static cache, then reads, or writes synchronously
 * with commit. An empty string or -1 removes the key instead of storing it, so a later read gets
 * the default.
 */
package com.quarotia.wechat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Weixinのトークンをプリファレンスでやり取りする。
 */
public class WeChatDataManager {

    public static final String  SETTING_FILENAME                    = "ZalvovanS.Auth";
    public static final String  KEY_REFRESH_TOKEN                   = "ZalvovanS.WeChatRefreshToken";
    public static final String  KEY_REFRESH_TOKEN_EXPIRES_IN        = "ZalvovanS.WeChatRefreshTokenExpiresIn";
    public static final String  KEY_VERSION                         = "ZalvovanS.WeChatVersion";

    /**
     * Cached for the rest of the process after the first call with a non-null context. Later calls
     * reuse it whatever context they pass.
     */
    private static SharedPreferences preferences                        = null;

    public static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME,
                    Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {

        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    public static String getVersion(Context context) {
        // Returned when no version is stored. A null context gives null instead.
        String dfValue = "0.0.0.0000";
        if (context == null) {
            return null;
        }

        createPreference(context);
        return preferences.getString(KEY_VERSION, dfValue);
    }

    public static void setRefreshToken(Context context, String refreshToken) {
        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (TextUtils.isEmpty(refreshToken)) {
            editor.remove(KEY_REFRESH_TOKEN);
        } else {
            editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        }
        editor.commit();
    }

    public static String getRefreshToken(Context context) {
        // A missing token gives the empty string, but a null context gives null, so callers must
        // handle both.
        String defaultToken = "";
        if (context == null) {
            return null;
        }

        createPreference(context);
        return preferences.getString(KEY_REFRESH_TOKEN, defaultToken);
    }

    public static void setRefreshTokenExpiresIn(Context context,
            long refreshTokenExpiresIn) {
        if (context == null) {
            return;
        }

        createPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // -1 means "no value". It clears the key and matches the default that
        // getRefreshTokenExpiresIn returns when the key is absent.
        if (-1 == refreshTokenExpiresIn) {
            editor.remove(KEY_REFRESH_TOKEN_EXPIRES_IN);
        } else {
            editor.putLong(KEY_REFRESH_TOKEN_EXPIRES_IN, refreshTokenExpiresIn);
        }
        editor.commit();
    }

    public static long getRefreshTokenExpiresIn(Context context) {
        long defaultExpiresIn = -1;
        if (context == null) {
            // -1 is also returned when nothing is stored, so callers cannot tell a missing context
            // from a missing value.
            return -1;
        }

        createPreference(context);
        return preferences
                .getLong(KEY_REFRESH_TOKEN_EXPIRES_IN, defaultExpiresIn);
    }
}
