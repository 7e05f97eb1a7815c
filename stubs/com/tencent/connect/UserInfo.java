// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo: getUserInfo answers, on the main
// thread as the SDK does, the profile of the QQ user the token's access token was given to, or an
// error when that token was not given out by Tencent.login or has expired.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token.getOpenId();
        final boolean valid = token.isSessionValid() && openId.equals(Tencent.ownerOf(token.getAccessToken()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!valid) {
                    listener.onError(new UiError(100, "access token is not valid", null));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("ret", 0)
                            .put("nickname", "QQ user " + openId.substring(0, 6))
                            .put("figureurl_qq_1", "https://qq.example/avatar/" + openId + "/40"));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
