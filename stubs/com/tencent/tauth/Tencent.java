// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served by Maven
// Central), with only the members QQImpl and QQ call. The QQ app and QQ's servers are not here:
// login starts the QQ sign-in for a result; when the activity's result comes back through
// onActivityResultData, RESULT_OK signs in the QQ account the result's data names ("account"; the
// phone's own account when it names none) for the app ID the instance was created with: a new
// access token, that account's open ID for the app and the lifetime in seconds. RESULT_CANCELED is
// the user backing out, any other code an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.tauth.LOGIN";
    private static final String LIFETIME_SECONDS = "7776000";

    /** Access tokens given out, with the open ID each was given to: what QQ's servers know. */
    private static final Map<String, String> issued = new ConcurrentHashMap<String, String>();
    private static Tencent pendingLogin;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        pendingLogin = this;
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra("appid", token.getAppId()).putExtra("scope", scope), REQUEST_LOGIN);
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Tencent login = pendingLogin;
        if (requestCode != REQUEST_LOGIN || login == null || listener == null)
            return;
        pendingLogin = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onError(new UiError(resultCode, "login failed", null));
        } else {
            String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            String account = data == null ? null : data.getStringExtra("account");
            String openId = UUID.nameUUIDFromBytes(("qq:" + login.token.getAppId() + ":" + account).getBytes())
                    .toString().replace("-", "").toUpperCase();
            issued.put(accessToken, openId);
            try {
                listener.onComplete(new JSONObject().put("access_token", accessToken)
                        .put("expires_in", LIFETIME_SECONDS).put("openid", openId));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        }
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    /** When the access token expires, in ms since the epoch. */
    public long getExpiresIn() {
        return token.getExpiresAt();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    /** The open ID this access token was given to, or null: for UserInfo. */
    public static String ownerOf(String accessToken) {
        return accessToken == null ? null : issued.get(accessToken);
    }
}
