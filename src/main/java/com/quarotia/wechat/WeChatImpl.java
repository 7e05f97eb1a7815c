/*
 * Connects the host SDK to WeChat sign-in through a single shared WeChatImpl, which keeps the
 * IWXAPI handle, the current WeChatToken and the pending sign-in state. initialize must run first:
 * it builds the IWXAPI from the app id in the manifest meta-data and loads the stored refresh
 * token. authenticate sends a SendAuth request to the WeChat app, and WeChat's answer comes back
 * as a deep link through onDeepLink, parseUri and onAuthResponse. That answer's code is traded for
 * tokens, which are then persisted. Later calls (autoSignIn, signIn, requestMyProfile, setChannel)
 * reuse or refresh those tokens over HTTP, and every outcome is reported through the caller's
 * listener.
 */
package com.quarotia.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quarotia.Configuration;
import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.Session;
import com.quarotia.WeChat;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ChannelManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.network.ChannelNetwork;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.IChannel;
import com.quarotia.plugin.IDeepLink;
import com.quarotia.storage.ChannelDataManager;
import com.quarotia.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatImpl implements IChannel, IDeepLink {
    // 30 days in milliseconds
    private static final long REFRESH_TOKEN_EXPIRES_IN = 2592000000L;
    /**
     * Session URL key for the base address used by the refresh-token and profile requests.
     */
    private static final String WECHAT_AUTH_URL_KEY = "weChatUrl";
    /**
     * Session URL key for the base address that trades the authorization code for tokens.
     */
    private static final String CHINA_AUTH_URL_KEY = "chinaAuthenticateUrl";
    private static final String TAG = WeChatImpl.class.getName();
    /**
     * Stored through WeChatDataManager, so that a change of this string is reported once by
     * isNewVersion.
     */
    private static final String VERSION = "1.0.0.4200.2";
    /**
     * Meta-data key looked up with Utils.getMetaDataString to read the WeChat app id.
     */
    private static final String WECHAT_APP_ID = "com.tencent.wechat.AppId";
    /**
     * Class name probed with Utils.containsClass to tell whether the WeChat SDK is linked in.
     */
    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm.opensdk.openapi.IWXAPI";
    private String weChatAppId;
    /**
     * Kept from the latest authenticate call, because its result only arrives later through
     * onAuthResponse.
     */
    private WeChat.AuthenticateListener authenticateListener;
    /**
     * Stays null until initialize finds both the SDK class and an app id, and authenticate and
     * autoSignIn refuse to run while it is null.
     */
    private IWXAPI wxapi;
    /**
     * Replaced with a fresh instance by every signOut, so any old reference is dropped at that
     * point.
     */
    private WeChatToken weChatToken;
    // The state of the sign-in request sent to WeChat; WeChat's answer carries it back.
    private String authState;

    /**
     * The instance is built once, on the first call, when the JVM initializes the holder class.
     */
    public static WeChatImpl getInstance() {
        return WeChatImplHolder.instance;
    }

    /**
     * Returns false only when there is no current activity. A missing SDK, a missing
     * WXEntryActivity or an empty app id is only logged as a warning.
     */
    public boolean checkConfiguration() {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "Activity is null");
            return false;
        }

        if (!Utils.containsClass(WECHAT_PACKAGE_NAME)) {
            Log.w(TAG, "Not found WeChat SDK");
        }

        // WeChat delivers results to an activity named wxapi.WXEntryActivity under the app's own
        // package, so that class must exist.
        String wxEntryActivityName = activity.getPackageName() + ".wxapi.WXEntryActivity";
        if (!Utils.containsClass(wxEntryActivityName)) {
            Log.w(TAG, "Not found WXEntryActivity");
        }

        Context context = activity.getApplicationContext();
        String weChatAppId = Utils.getMetaDataString(context, WECHAT_APP_ID);
        Log.v(TAG, "weChatAppId " + weChatAppId);
        if (TextUtils.isEmpty(weChatAppId)) {
            Log.w(TAG, WECHAT_APP_ID + " is null or empty");
        }

        return true;
    }

    public void print() {
        android.util.Log.i(TAG, "WeChat SDK version : unknown");
    }

    public void initialize() {
        if (!Utils.containsClass(WECHAT_PACKAGE_NAME)) {
            Log.i(TAG, "initialize fail: Not found WeChat SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "Activity is null");
            return;
        }

        // If initialize runs a second time, it rebuilds wxapi and reloads the refresh token from
        // storage.
        weChatAppId = Utils.getMetaDataString(activity, WECHAT_APP_ID);
        if (!TextUtils.isEmpty(weChatAppId)) {
            wxapi = WXAPIFactory.createWXAPI(activity,
                    weChatAppId, true);

            wxapi.registerApp(weChatAppId);

            String refreshToken = WeChatDataManager.getRefreshToken(activity.getApplicationContext());
            long expiresInRefreshToken = WeChatDataManager.getRefreshTokenExpiresIn(activity.getApplicationContext());
            // Only the refresh token is restored here, so after a restart the session stays
            // invalid until autoSignIn or requestMyProfile refreshes the access token.
            weChatToken.setRefreshToken(refreshToken, expiresInRefreshToken);
        } else {
            Log.w(TAG, WECHAT_APP_ID + " is null or empty");
            wxapi = null;
        }
    }

    public void authenticate(final WeChat.AuthenticateListener authenticateListener) {
        if (wxapi == null) {
            Log.w(TAG, "wechat sdk is not initialized");

            Result result = new Result(65538,
                    "wechat sdk is not initialized");
            authenticateListener.onAuthenticated(result);
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "Activity is null");

            Result result = new Result(65538,
                    "GalaxyS sdk is not initialized : Activity is null");
            authenticateListener.onAuthenticated(result);
            return;
        }

        String wxEntryActivityName = activity.getPackageName() + ".wxapi.WXEntryActivity";
        if (!Utils.containsClass(wxEntryActivityName)) {
            Log.w(TAG, "Not found WXEntryActivity");

            Result result = new Result(65538,
                    "wechat sdk is not available : Not found WXEntryActivity");
            authenticateListener.onAuthenticated(result);
            return;
        }


        // Clears any earlier session, both stored and in memory, before the new sign-in starts, so
        // a failed attempt leaves the user signed out.
        signOut(new Session.DisconnectFromChannelListener() {
            public void onDisconnect(Result result) {
            }
        });
        // This is stored before the installed-app check, but that check reports to the argument
        // directly, so it is unaffected.
        this.authenticateListener = authenticateListener;

        if (!wxapi.isWXAppInstalled()) {
            Result result = new Result(196611, "WXApp is not installed");
            authenticateListener.onAuthenticated(result);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A new random state is used for each request, and onAuthResponse accepts only an answer
        // that echoes this exact value.
        authState = UUID.randomUUID().toString();
        req.state = authState;
        // onAuthResponse matches on this transaction name as well as on the state.
        req.transaction = "authenticate";
        wxapi.sendReq(req);
    }

    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        // The version report needs an activity, but the token check below runs either way.
        if (activity != null && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            WeChatLog.sendNewVersion("WeChat", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        // Needs a token that is still valid, set by onAuthResponse or by a refresh. The token and
        // openid are saved as channel data, and setChannel later reads them from there.
        if (weChatToken.isSessionValid()) {
            String accessToken = weChatToken.getAccessToken();
            String openId = weChatToken.getOpenId();
            ChannelDataManager.setChannelToken(activity, getName(), accessToken);
            ChannelDataManager.setConnectedChannelID(activity, getName(), openId);
            ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(),
                    openId, connectToChannelListener);

        } else {
            Log.w(TAG, "wechat session is not valid");

            Result result = new Result(65538,
                    "wechat session is not valid");
            // A failure is reported with an empty list rather than with null.
            connectToChannelListener.onConnect(result, new ArrayList<>());
        }

    }

    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        if (ActivityManager.getInstance().getActivity() != null &&
                isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            WeChatLog.sendNewVersion("WeChat", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
        if (wxapi == null) {
            Log.w(TAG, "wechat sdk is not initialized");

            Result result = new Result(65538, "wechat sdk is not initialized");
            channelSignInListener.onChannelSignIn(result, getName());
            return;
        }

        // Filled from storage by initialize, or by an earlier sign-in or refresh.
        String refreshToken = weChatToken.getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            Log.i(TAG, "wechat refresh token is empty");

            Result result = new Result(131074, "wechat refresh token is empty");
            channelSignInListener.onChannelSignIn(result, getName());
            // The listener is told first, and only then is the stored session cleared.
            signOut(new Session.DisconnectFromChannelListener() {
                public void onDisconnect(Result result) {
                }
            });
            return;
        }

        // Validity is judged against the expiry saved with the token, which is set 30 days after
        // the first code exchange.
        if (weChatToken.isRefreshTokenValid()) {
            getAccessTokenWithRefreshToken(refreshToken, channelSignInListener);
        } else {
            Log.i(TAG, "wechat refresh token is expired");

            Result result = new Result(131074, "wechat refresh token is expired");
            channelSignInListener.onChannelSignIn(result, getName());
            signOut(new Session.DisconnectFromChannelListener() {
                public void onDisconnect(Result result) {
                }
            });
        }
    }

    /**
     * Also called by authenticate and autoSignIn with a listener that does nothing. A null
     * listener is allowed.
     */
    public void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.i(TAG, "Activity is null");

            if (disconnectFromChannelListener != null) {
                Result result = new Result(65538, "wechat sdk is not initialized");
                disconnectFromChannelListener.onDisconnect(result);
            }
            return;
        }

        ChannelDataManager.setChannelToken(context, getName(), null);
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        WeChatDataManager.setRefreshToken(context, null);
        // -1 is stored as the expiry value when nothing is signed in.
        WeChatDataManager.setRefreshTokenExpiresIn(context, -1L);
        weChatToken = new WeChatToken();

        if (disconnectFromChannelListener != null) {
            Result result = new Result(0, "Success");
            disconnectFromChannelListener.onDisconnect(result);
        }
    }

    public void setChannel(String characterID, String gameToken, String playerID,
                           final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // These values were saved by signIn. After signOut they are null.
        String openId = ChannelDataManager.getConnectedChannelID(context, this.getName());
        String channelAccessToken = ChannelDataManager.getChannelToken(context, this.getName());

        Map<String, String> postParams = new HashMap();
        postParams.put("wechatOpenId", openId);
        postParams.put("channelAccessToken", channelAccessToken);

        HttpAsyncTask.HttpAsyncTaskListener taskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            public void onReceive(Result result, String jsonObjectString) {
                // A failed HTTP result is passed on unchanged. A successful one is re-judged by
                // the resultCode in its body, where only 200 counts as success.
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonObjectString);
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            result = new Result(65538, "Galaxy Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        // A body that is not valid JSON, or that lacks a field, turns into a
                        // failure result carrying the exception message.
                        result = new Result(196613, exception.getMessage());
                    }
                }

                connectToChannelListener.onConnect(result, new ArrayList());
            }
        };
        String url = SessionImpl.getInstance().getUrl("authUrl");
        String gameCodeAuthServer = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String deviceId = Utils.getAndroidID(context);
        // The channel code from getCode travels with the player, character, device and game token
        // values to the shared channel endpoint.
        ChannelNetwork.setChannel(postParams, url, this.getCode(), playerID, gameCodeAuthServer, characterID, deviceKey, gameToken, deviceId, taskListener);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Entry point for the WeChat answer. parseUri decides whether the link is a sign-in response.
     */
    public void onDeepLink(Uri data) {
        this.parseUri(data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public boolean provideOption() {
        return true;
    }

    public boolean provideCancelOption() {
        return true;
    }

    public void onConfigurationChanged(android.content.res.Configuration configuration) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public IWXAPI getWxapi() {
        return this.wxapi;
    }

    void setWxapi(IWXAPI wxapi) {
        this.wxapi = wxapi;
    }

    public void requestMyProfile(final WeChat.RequestMyProfileListener requestMyProfileListener) {
        // Uses the current access token if it is still valid. Otherwise it refreshes first and
        // then fetches the profile with the new token.
        if (weChatToken.isSessionValid()) {
            getMyProfile(weChatToken.getAccessToken(), weChatToken.getOpenId(), requestMyProfileListener);
        } else {
            String refreshToken = weChatToken.getRefreshToken();
            if (!TextUtils.isEmpty(refreshToken)) {
                getAccessTokenWithRefreshToken(refreshToken, new Session.ChannelSignInListener() {
                    public void onChannelSignIn(Result result, String channelName) {
                        // On success the refresh has already updated weChatToken, so the new token
                        // and openid are read back from it.
                        if (result.isSuccess()) {
                            String accessToken = weChatToken.getAccessToken();
                            String openId = weChatToken.getOpenId();
                            getMyProfile(accessToken, openId, requestMyProfileListener);
                        } else if (requestMyProfileListener != null) {
                            requestMyProfileListener.onReceived(result, new WeChat.WeChatProfile());
                        }
                    }
                });
            } else if (requestMyProfileListener != null) {
                // With no token at all the listener gets an error and an empty profile, and no
                // request is sent.
                Result result = new Result(196609, "WeChat session is not valid.");
                requestMyProfileListener.onReceived(result, new WeChat.WeChatProfile());
            }
        }
    }

    private void onAuthResponse(Uri uri) {
        String transaction = uri.getQueryParameter("transaction");
        String state = uri.getQueryParameter("state");
        // Both values must match the pending request. Clearing authState right away means a repeat
        // of the same link fails the state check and is only logged.
        if (transaction != null && transaction.equals("authenticate") && state != null && state.equals(authState)) {
            authState = null;
            String errCodeString = uri.getQueryParameter("errCode");
            int errCode;
            try {
                // A missing errCode or one that is not numeric makes parseInt throw, and the value
                // then becomes Integer.MAX_VALUE. That falls through to the generic WeChat error
                // branch below.
                errCode = Integer.parseInt(errCodeString);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                errCode = Integer.MAX_VALUE;
            }

            // 0 means the user approved, and the returned code is then exchanged for tokens.
            if (errCode == 0) {
                String code = uri.getQueryParameter("code");
                String url = SessionImpl.getInstance().getUrl(CHINA_AUTH_URL_KEY);
                Map<String, String> params = new HashMap();
                params.put("channelCode", this.getCode());
                params.put("clientId", weChatAppId);
                params.put("gameCode", Configuration.getGameCode());
                params.put("gameToken", SessionImpl.getInstance().getGameToken());
                params.put("grantType", "authorization_code");
                params.put("code", code);
                // The code exchange goes to the server behind CHINA_AUTH_URL_KEY, not straight to
                // WeChat.
                WeChatNetwork.getAccessTokenWithCode(url, params, new HttpAsyncTask.HttpAsyncTaskListener() {
                    public void onReceive(Result result, String jsonObjectString) {
                        if (!result.isSuccess()) {
                            if (authenticateListener != null) {
                                authenticateListener.onAuthenticated(result);
                            }

                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonObjectString);
                                int resultCode = jsonObject.getInt("resultCode");
                                if (200 == resultCode) {
                                    JSONObject resultData = jsonObject.getJSONObject("resultData");
                                    String accessToken = resultData.getString("access_token");
                                    // This expiry is passed as a number of seconds into
                                    // setAccessToken, and WeChatToken decides how it is kept.
                                    int expiresIn = resultData.getInt("expires_in");
                                    String refreshToken = resultData.getString("refresh_token");
                                    JSONObject extraData = resultData.getJSONObject("extra_datas");
                                    String openId = extraData.getString("openid");
                                    // The refresh expiry is local: for example, now = 1,000,000 ms
                                    // gives 1,000,000 + 2,592,000,000 = 2,593,000,000.
                                    long expiresInRefreshToken = Utils.getCurrentTimeMillis() + REFRESH_TOKEN_EXPIRES_IN;
                                    Log.i(TAG, "set expiresInRefreshToken: " + expiresInRefreshToken);
                                    weChatToken.setAccessToken(accessToken, expiresIn);
                                    weChatToken.setRefreshToken(refreshToken, expiresInRefreshToken);
                                    weChatToken.setOpenId(openId);

                                    Context context = ActivityManager.getInstance().getApplicationContext();
                                    // Only the refresh token and its expiry are persisted. The
                                    // access token and openid live only in memory.
                                    WeChatDataManager.setRefreshToken(context, refreshToken);
                                    WeChatDataManager.setRefreshTokenExpiresIn(context, expiresInRefreshToken);
                                    if (authenticateListener != null) {
                                        authenticateListener.onAuthenticated(result);
                                    }
                                } else if (authenticateListener != null) {
                                    // A non-200 result is reported with its code and message. If
                                    // no listener is set, nothing is reported.
                                    String resultMessage = jsonObject.getString("resultMessage");
                                    result = new Result(65538, resultCode + ": " + resultMessage);
                                    authenticateListener.onAuthenticated(result);
                                }
                            } catch (JSONException exception) {
                                exception.printStackTrace();
                                if (authenticateListener != null) {
                                    result = new Result(196613, exception.getMessage());
                                    authenticateListener.onAuthenticated(result);
                                }
                            }

                        }
                    }
                });
            } else if (errCode == -2) {
                if (authenticateListener != null) {
                    Result result = new Result(131073, "user canceled");
                    authenticateListener.onAuthenticated(result);
                }
            } else if (authenticateListener != null) {
                String errStr = uri.getQueryParameter("errStr");
                // Any other code is passed through under the WECHAT_DOMAIN domain together with
                // WeChat's own error text.
                Result result = new Result("WECHAT_DOMAIN", errCode, errStr);
                authenticateListener.onAuthenticated(result);
            }
        } else {
            Log.i(TAG, "invalid response(transaction or state is wrong) : " + transaction);
        }

    }

    /**
     * Reports to the given listener, which may be null, and on success updates weChatToken and the
     * stored refresh token.
     */
    private void getAccessTokenWithRefreshToken(String refreshToken, final Session.ChannelSignInListener channelSignInListener) {
        String url = SessionImpl.getInstance().getUrl(WECHAT_AUTH_URL_KEY);
        Map<String, String> params = new HashMap();
        params.put("appid", weChatAppId);
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        Log.i(TAG, "refreshing access token with stored refreshToken");
        WeChatNetwork.getAccessTokenWithRefreshToken(url, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            public void onReceive(Result result, String jsonObjectString) {
                if (!result.isSuccess()) {
                    if (channelSignInListener != null) {
                        channelSignInListener.onChannelSignIn(result, getName());
                    }

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonObjectString);
                        // A missing errcode counts as 0, so a plain token body is treated as
                        // success.
                        int resultCode = jsonObject.optInt("errcode", 0);
                        if (resultCode == 0) {
                            String accessToken = jsonObject.getString("access_token");
                            int expiresIn = jsonObject.getInt("expires_in");
                            String refreshToken = jsonObject.getString("refresh_token");
                            String openId = jsonObject.getString("openid");
                            Log.i(TAG, "new refreshToken received");
                            Log.i(TAG, "set expiresInRefreshToken: " + weChatToken.getExpiresInRefreshToken());
                            weChatToken.setAccessToken(accessToken, expiresIn);
                            // The earlier expiry is kept, so a refresh does not push back the
                            // 30-day deadline set at code exchange.
                            weChatToken.setRefreshToken(refreshToken, weChatToken.getExpiresInRefreshToken());
                            weChatToken.setOpenId(openId);
                            // The stored expiry is left as it is, which matches the in-memory
                            // value kept above.
                            WeChatDataManager.setRefreshToken(ActivityManager.getInstance().getApplicationContext(), refreshToken);
                            if (channelSignInListener != null) {
                                channelSignInListener.onChannelSignIn(result, getName());
                            }
                        } else if (channelSignInListener != null) {
                            String errorMessage = jsonObject.getString("errmsg");
                            result = new Result(65538, resultCode + ": " + errorMessage);
                            channelSignInListener.onChannelSignIn(result, getName());
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        if (channelSignInListener != null) {
                            result = new Result(196613, exception.getMessage());
                            channelSignInListener.onChannelSignIn(result, getName());
                        }
                    }

                }
            }
        });
    }

    /**
     * The profile call uses the same base URL as the refresh request.
     */
    private void getMyProfile(String accessToken, final String openId, final WeChat.RequestMyProfileListener requestMyProfileListener) {
        String url = SessionImpl.getInstance().getUrl(WECHAT_AUTH_URL_KEY);
        Map<String, String> params = new HashMap();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        WeChatNetwork.getMyProfile(url, params, new HttpAsyncTask.HttpAsyncTaskListener() {
            public void onReceive(Result result, String jsonObjectString) {
                if (!result.isSuccess()) {
                    if (requestMyProfileListener != null) {
                        requestMyProfileListener.onReceived(result, new WeChat.WeChatProfile());
                    }

                } else {
                    String playerId;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonObjectString);
                        // The profile joins the current session's player id, the WeChat openid and
                        // the raw JSON body.
                        playerId = SessionImpl.getInstance().getPlayerID();
                        WeChat.WeChatProfile profile = new WeChat.WeChatProfile(playerId, openId, jsonObject);
                        if (requestMyProfileListener != null) {
                            requestMyProfileListener.onReceived(result, profile);
                        }
                        String gameCode = ConfigurationImpl.getInstance().getGameCode();
                        // The usage log is sent only after a profile has been parsed and
                        // delivered.
                        WeChatLog.getMyProfile(getCode(), gameCode);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        if (requestMyProfileListener != null) {
                            result = new Result(196613, exception.getMessage());
                            requestMyProfileListener.onReceived(result, new WeChat.WeChatProfile());
                        }
                    }

                }
            }
        });
    }

    /**
     * Only a path whose first two segments are resp and auth is handled, for example /resp/auth.
     * Anything else is logged and ignored.
     */
    private void parseUri(Uri deeplink) {
        List<String> pathSegments = deeplink.getPathSegments();
        if (pathSegments != null && pathSegments.size() >= 2) {
            if (pathSegments.get(0).equals("resp")) {
                if (pathSegments.get(1).equals("auth")) {
                    this.onAuthResponse(deeplink);
                } else {
                    Log.i(TAG, "not supported uri format");
                }
            } else {
                Log.i(TAG, "not supported uri format");
            }
        } else {
            Log.i(TAG, "not supported uri format");
        }
    }

    /**
     * Returns true once per change of VERSION, because the new value is saved before returning.
     */
    private boolean isNewVersion(Context context) {
        if (!WeChatDataManager.getVersion(context).equals(VERSION)) {
            WeChatDataManager.setVersion(context, VERSION);
            return true;
        }else
            return false;
    }

    public String getCode() {
        return "17";
    }

    public String getName() {
        return "WeChat";
    }

    public String getIdKey() {
        return "wechatOpenIdKey";
    }

    /**
     * Private, so getInstance is the only way to obtain the object. It starts with an empty token.
     */
    private WeChatImpl() {
        android.util.Log.i(TAG, "[Plug-in Version] WeChat : " + VERSION);
        weChatToken = new WeChatToken();
    }

    private static class WeChatImplHolder {
        static final WeChatImpl instance = new WeChatImpl();

    }
}
