/*
 * Builds the three WeChat token and profile HTTP requests. Each one appends a fixed path to the
 * base URL it is given, sends a GET that asks for JSON, and passes the parameter map and listener
 * to HttpAsyncTask. The calls return at once, and the outcome reaches the caller only through the
 * listener.
 */
package com.quarotia.wechat;

import com.quarotia.Log;
import com.quarotia.network.HttpAsyncTask;

import java.util.Map;

public class WeChatNetwork {
    private static final String TAG = WeChatNetwork.class.getSimpleName();
    /**
     * Path added to the WECHAT_AUTH_URL_KEY base for refreshing an access token.
     */
    private static final String GET_TOKEN_WITH_REFRESH_TOKEN = "/sns/oauth2/refresh_token";
    private static final String GET_MY_PROFILE = "/sns/userinfo";
    /**
     * Path added to the CHINA_AUTH_URL_KEY base for trading an authorization code for tokens.
     */
    private static final String GET_TOKEN_WITH_CODE = "/oauth/token";

    public WeChatNetwork() {
    }

    /**
     * The url is a base address with no path. The parameters go to HttpAsyncTask along with the
     * listener.
     */
    public static void getAccessTokenWithCode(String url, Map<String, String> postParams, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request getAccessTokenWithCode");
        String getTokenURL = url + GET_TOKEN_WITH_CODE;
        HttpAsyncTask task = new HttpAsyncTask(getTokenURL, "GET");
        task.addHeader("Accept", "application/json");
        task.execute(postParams, listener);
    }

    public static void getAccessTokenWithRefreshToken(String url, Map<String, String> postParams, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request getAccessTokenWithRefreshToken");
        String getTokenURL = url + GET_TOKEN_WITH_REFRESH_TOKEN;
        HttpAsyncTask task = new HttpAsyncTask(getTokenURL, "GET");
        task.addHeader("Accept", "application/json");
        task.execute(postParams, listener);
    }

    /**
     * Needs a valid access token and openid in the parameters, and WeChatImpl makes sure of both
     * before calling.
     */
    public static void getMyProfile(String url, Map<String, String> postParams, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request getMyProfile");
        String myProfileUrl = url + GET_MY_PROFILE;
        HttpAsyncTask task = new HttpAsyncTask(myProfileUrl, "GET");
        task.addHeader("Accept", "application/json");
        task.execute(postParams, listener);
    }
}
