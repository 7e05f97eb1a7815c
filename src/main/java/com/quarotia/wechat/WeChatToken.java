/*
 * Keeps one login session's access token, refresh token and open id, each with an absolute expiry
 * time in milliseconds, and answers whether the access or refresh token is still usable by
 * comparing Utils.getCurrentTimeMillis with the stored deadline.
 */
package com.quarotia.wechat;

import android.text.TextUtils;

import com.quarotia.Log;
import com.quarotia.util.Utils;

public class WeChatToken {

    private String accessToken;
    private String refreshToken;
    private String openId;
    private long expiresInLocal;
    private long expiresInRefreshToken;

    public void setAccessToken(String accessToken, int expiresIn) {
        this.accessToken = accessToken;

        // expiresIn is a lifetime in seconds turned into a deadline; 7200 at time T gives T +
        // 7,200,000, and the 1000L keeps the product in long arithmetic.
        this.expiresInLocal = Utils.getCurrentTimeMillis() + expiresIn * 1000L;
    }

    public void setRefreshToken(String refreshToken, long expiresInRefreshToken) {

        this.refreshToken = refreshToken;
        // Stored as given and compared directly with the current time, so the caller passes an
        // absolute deadline in milliseconds.
        this.expiresInRefreshToken = expiresInRefreshToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        if(TextUtils.isEmpty(accessToken)) {
            return false;
        }

        return (Utils.getCurrentTimeMillis() < expiresInLocal);
    }

    public boolean isRefreshTokenValid() {


        if(TextUtils.isEmpty(refreshToken)) {
            return false;
        }

        Log.i("WeChatToken", "get expiresInRefreshToken: " + expiresInRefreshToken);
        Log.i("WeChatToken", "get CurrentTimeMillis: " + Utils.getCurrentTimeMillis());

        return (Utils.getCurrentTimeMillis() < expiresInRefreshToken);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresInRefreshToken() {
        return expiresInRefreshToken;
    }

    public String getOpenId() {
        return openId;
    }

}
