/*
 * Connects the host SDK's channel plug-in interfaces to a ChinaPAPI client, serving the
 * authenticate, sign-in, auto sign-in, sign-out and channel-binding flows through listeners. Calls
 * need an order: checkConfiguration reads clientId, onCreatedSession builds chinaPAPI from it and
 * copies any stored token, user key and expiry into chinaPAPI's token, and until then the entry
 * points report "not initialized". Each flow checks in the same order: chinaPAPI exists, a game
 * token exists, the cached token is still valid; only authenticate and signIn then run an Executor
 * request whose callback reports the outcome. Results go to the caller's listener, and most
 * outcomes are also logged through ChinaPAuthLog when gameCode is non-empty.
 */
package com.quarotia.chinapauth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quarotia.ChinaPAuth;
import com.quarotia.Configuration;
import com.quarotia.Result;
import com.quarotia.Session;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ChannelManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.network.ChannelNetwork;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.IChannel;
import com.quarotia.plugin.IRequest;
import com.quarotia.storage.ChannelDataManager;
import com.quarotia.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both IChannel and IRequest on a single process-wide instance, so chinaPAPI, clientId
 * and gameCode are shared by every caller.
 */
public class ChinaPAuthImpl implements IChannel, IRequest {
    private static final String TAG = ChinaPAuthImpl.class.getSimpleName();

    /**
     * Key passed to Utils.getMetaDataString to look up the client id.
     */
    private static final String CHINA_PAUTH_CLIENT_ID = "com.quarotia.pauth.ClientId";
    /**
     * Compared with the stored version in isNewVersion and sent in the version log.
     */
    private static final String VERSION = "1.0.2.4200.12";

    /**
     * Stays null until checkConfiguration runs with a non-null application context.
     */
    private String clientId;
    /**
     * Package-private and null until onCreatedSession runs with a context; every flow checks it
     * first and reports a "not initialized" code when it is null.
     */
    ChinaPAPI chinaPAPI;

    /**
     * Empty until onCreatedSession copies the configured game code; while it is empty, every
     * sendLogin and sendAutoLogin call below is skipped.
     */
    private String gameCode = "";

    private ChinaPAuthImpl() {
        Log.i(TAG, "[Plug-in Version] ChinaPAuth : " + VERSION);
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that creation happen only once across threads.
     */
    private static class ChinaPAuthImplHolder {
        static final ChinaPAuthImpl instance = new ChinaPAuthImpl();
    }

    public static ChinaPAuthImpl getInstance() {
        return ChinaPAuthImplHolder.instance;
    }

    @Override
    public String getName() {
        return "ChinaPAuth";
    }

    @Override
    public String getIdKey() {
        return "phoneUserKey";
    }

    /**
     * Always returns true, so a missing client id only produces a warning; ChinaPAPI is then built
     * in onCreatedSession with a null or empty clientId.
     */
    @Override
    public boolean checkConfiguration() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context != null) {
            clientId = Utils.getMetaDataString(context, CHINA_PAUTH_CLIENT_ID);
        }

        if (TextUtils.isEmpty(clientId)) {
            com.quarotia.Log.w(TAG, CHINA_PAUTH_CLIENT_ID + "is null or empty");
        }
        return true;
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    /**
     * Sent as the channel code argument of ChannelNetwork.setChannel in setChannel.
     */
    @Override
    public String getCode() {
        return "19";
    }

    @Override
    public void initialize() {

    }

    @Override
    public void print() {
        Log.d(TAG, "ChinaPAuth version : " + VERSION);
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context != null) {
            // Built with whatever clientId checkConfiguration left, so checkConfiguration must run
            // first for the id to be set.
            chinaPAPI = new ChinaPAPI(context, clientId);

            String sessionToken = ChannelDataManager.getChannelToken(context, getName());
            String userKey = ChannelDataManager.getConnectedChannelID(context, getName());
            long expiresIn = ChinaPAuthDataManager.getExpiresIn(context);

            // Stored values overwrite the fresh token's fields only when present: a null token or
            // key keeps the token's own value, and an expiry of 0 or below is ignored, so a stored
            // 3600 is copied but 0 leaves the existing expiresIn.
            ChinaPToken token = chinaPAPI.getToken();
            if (sessionToken != null) {
                token.accessToken = sessionToken;
            }
            if (userKey != null) {
                token.userKey = userKey;
            }
            if (expiresIn > 0) {
                token.expiresIn = expiresIn;
            }

        } else {
            com.quarotia.Log.w(TAG, "ChinaPAuth initialize failure: applicationContext is null");
        }

        // Runs even when the context was null, so gameCode can be set while chinaPAPI stays null.
        gameCode = ConfigurationImpl.getInstance().getGameCode();
    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int status) {

    }

    /**
     * Returns a code for the caller: -1901001 or -1901002 for the early failures, 2 when the
     * cached session is valid, otherwise the Executor's raw result.
     */
    public int authenticate(final ChinaPAuth.AuthenticateListener listener) {
        if (ActivityManager.getInstance().getApplicationContext() != null) {
            // isNewVersion also stores VERSION, so the new-version log goes out once per version
            // change; this local gameCode is read fresh from configuration, while later logs use
            // the field.
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                if (!TextUtils.isEmpty(gameCode)) {
                    ChinaPAuthLog.sendNewVersion(getName(), VERSION, gameCode);
                }
            }
        }

        // chinaPAPI 생성 실패
        if (chinaPAPI == null) {

            if (listener != null) {
                listener.onAuthenticated(
                        new Result(65538,
                                -1901001,
                                "ChinaPAuth is not initialized"));
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1901001, gameCode);
            }

            return -1901001;
        }

        // A game token must exist first; an empty one ends the flow with -1901002 before any
        // ChinaPAPI request.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            if (listener != null) {
                listener.onAuthenticated(
                        new Result(196609,
                                -1901002,
                                "not authenticated"));
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1901002, gameCode);
            }

            return -1901002;
        }

        //세션이 유효하면 성공
        if (chinaPAPI.getToken().isSessionValid()) {
            if (listener != null) {
                listener.onAuthenticated(new Result(0, 0, "Success"));
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(0, gameCode);
            }

            return 2;
        }

        // Action 11 is sent as-is; the callback below, not this method, reports the result of a
        // request that was started.
        Request request = new Request();
        request.action = 11;
        request.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    if (listener != null) {
                        Result result = new Result(65537,
                                -1901102,
                                "response is null");
                        listener.onAuthenticated(result);
                    }

                    if (!TextUtils.isEmpty(gameCode)) {
                        ChinaPAuthLog.sendLogin(-1901102, gameCode);
                    }
                } else {

                    //성공
                    if (response.resultCode == 0) {
                        if (listener != null) {
                            Result result = new Result(0, response.resultCode, "Success");
                            listener.onAuthenticated(result);
                        }

                        if (!TextUtils.isEmpty(gameCode)) {
                            ChinaPAuthLog.sendLogin(0, gameCode);
                        }
                    } else if (response.resultCode == 4) {
                        if (listener != null) {
                            Result result = new Result(131073,
                                    -1901004, "user canceled");
                            listener.onAuthenticated(result);
                        }

                        if (!TextUtils.isEmpty(gameCode)) {
                            ChinaPAuthLog.sendLogin(-1901004, gameCode);
                        }
                    } else {
                        if (listener != null) {
                            Result result = new Result("ChinaPAuth", response.resultCode,
                                    response.resultCode, response.resultMessage);
                            listener.onAuthenticated(result);
                        }

                        if (!TextUtils.isEmpty(gameCode)) {
                            ChinaPAuthLog.sendLogin(response.resultCode, gameCode);
                        }
                    }
                }
            }
        };

        // The Executor runs the request against chinaPAPI; only its return value is handled below.
        Executor executor = new Executor(request, chinaPAPI);
        int result = executor.execute();

        // A result of 1 sends no report here, so the listener hears only from the callback.
        if (result == 1) {

        } else if (result == -1) {
            if (listener != null) {
                listener.onAuthenticated(
                        new Result(65538,
                                -1901001,
                                "ChinaPAuth is not initialized"));
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1901001, gameCode);
            }
        } else if (result == -2) {
            if (listener != null) {
                listener.onAuthenticated(
                        new Result(196610,
                                -1901103,
                                "request is null"));
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1901103, gameCode);
            }

        } else {
            if (listener != null) {
                listener.onAuthenticated(
                        new Result(65537,
                                -1901005,
                                "execute failure: " + result));
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1901005, gameCode);
            }
        }

        // A result of 1 is returned as-is, the same as any failure code.
        return result;
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (context != null) {
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                if (!TextUtils.isEmpty(gameCode)) {
                    ChinaPAuthLog.sendNewVersion(getName(), VERSION, gameCode);
                }
            }
        }

        // chinaPAPI 생성 실패
        if (chinaPAPI == null) {
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(
                        new Result(65538,
                                -1902001,
                                "ChinaPAuth is not initialized"),
                        new ArrayList<>());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1902001, gameCode);
            }

            return;
        }

        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(
                        new Result(196609,
                                -1902002,
                                "not authenticated"),
                        new ArrayList<>());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1902002, gameCode);
            }

            return;
        }

        //세션이 유효하면 성공
        if (chinaPAPI.getToken().isSessionValid()) {
            // The token, user key and expiry are saved before the player-info lookup, which
            // receives the listener and reports to it; this path sends no login log.
            String sessionToken = chinaPAPI.getToken().accessToken;
            long expiresIn = chinaPAPI.getToken().expiresIn;
            String userKey = chinaPAPI.getToken().userKey;

            ChannelDataManager.setChannelToken(context,getName(), sessionToken);
            ChannelDataManager.setConnectedChannelID(context,getName(), userKey);
            ChinaPAuthDataManager.setExpiresIn(context, expiresIn);

            ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(),
                    userKey,
                    connectToChannelListener);
            return;
        }

        //세션 유효하지 않을 시
        Request request = new Request();
        request.action = 11;
        request.callback = new Callback() {
            @Override
            public void onReceived(Response response) {
                if (response == null) {
                    if (connectToChannelListener != null) {
                        Result result = new Result(65537,
                                -1902102,
                                "response is null");
                        connectToChannelListener.onConnect(result, new ArrayList<>());
                    }

                    if (!TextUtils.isEmpty(gameCode)) {
                        ChinaPAuthLog.sendLogin(-1902102, gameCode);
                    }

                } else {
                    if (response.resultCode == 0) {
                        String sessionToken = chinaPAPI.getToken().accessToken;
                        long expiresIn = chinaPAPI.getToken().expiresIn;
                        String userKey = chinaPAPI.getToken().userKey;

                        // The application context is read again here because the callback may run
                        // after the outer context was captured.
                        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

                        ChannelDataManager.setChannelToken(applicationContext, getName(), sessionToken);
                        ChannelDataManager.setConnectedChannelID(applicationContext, getName(), userKey);
                        ChinaPAuthDataManager.setExpiresIn(applicationContext, expiresIn);

                        // The success log is sent after the player-info request is started, not
                        // after it completes.
                        ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(),
                                userKey,
                                connectToChannelListener);

                        if (!TextUtils.isEmpty(gameCode)) {
                            ChinaPAuthLog.sendLogin(0, gameCode);
                        }

                    } else if (response.resultCode == 4) {
                        if (connectToChannelListener != null) {
                            Result result = new Result(131073,
                                    -1902004,
                                    "user canceled");
                            connectToChannelListener.onConnect(result, new ArrayList<>());
                        }

                        if (!TextUtils.isEmpty(gameCode)) {
                            ChinaPAuthLog.sendLogin(-1902004, gameCode);
                        }
                    } else {
                        if (connectToChannelListener != null) {
                            Result result = new Result("ChinaPAuth",
                                    response.resultCode,
                                    response.resultCode,
                                    response.resultMessage);
                            connectToChannelListener.onConnect(result, new ArrayList<>());
                        }

                        if (!TextUtils.isEmpty(gameCode)) {
                            ChinaPAuthLog.sendLogin(response.resultCode, gameCode);
                        }
                    }
                }
            }
        };

        Executor executor = new Executor(request, chinaPAPI);
        int result = executor.execute();

        // The Executor return values map to the same outcomes as in authenticate, with the
        // -1902xxx codes.
        if (result == 1) {

        } else if (result == -1) {
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(
                        new Result(65538,
                                -1902001,
                                "ChinaPAuth is not initialized"),
                        new ArrayList<>());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1902001, gameCode);
            }
        } else if (result == -2) {
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(
                        new Result(196610,
                                -1902103,
                                "request is null"),
                        new ArrayList<>());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1902103, gameCode);
            }
        } else {
            if (connectToChannelListener != null) {
                connectToChannelListener.onConnect(
                        new Result(65537,
                                -1902005,
                                "execute failure: " + result),
                        new ArrayList<>());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendLogin(-1902005, gameCode);
            }

        }
    }

    @Override
    public void autoSignIn(Session.ChannelSignInListener channelSignInListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

       if (context != null) {
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                if (!TextUtils.isEmpty(gameCode)) {
                    ChinaPAuthLog.sendNewVersion(getName(), VERSION, gameCode);
                }
            }
        }

        // chinaPAPI 생성 실패
        if (chinaPAPI == null) {
            if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(
                        new Result(65538,
                                -1903001, "ChinaPAuth is not initialized"),
                        getName()
                );
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendAutoLogin(-1903001, gameCode);
            }

            return;
        }

        // 게임 토큰 여부 판단
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(
                        new Result(196609,
                                -1903002, "not authenticated"),
                        getName());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendAutoLogin(-1903002, gameCode);
            }

            return;
        }

        // 저장된 세션 정보 유효성 확인
        if (chinaPAPI.getToken().isSessionValid()) {
            if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(new Result(0, "Success"), getName());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendAutoLogin(0, gameCode);
            }

            return;
        }

        // 세션 정보 삭제
        if (TextUtils.isEmpty(chinaPAPI.getToken().accessToken)) {
            chinaPAPI.getToken().accessToken = "";
            chinaPAPI.getToken().expiresIn = 0;
            chinaPAPI.getToken().userKey = "";
            ChannelDataManager.setChannelToken(context, getName(), null);
            ChannelDataManager.setConnectedChannelID(context, getName(), null);
            ChinaPAuthDataManager.setExpiresIn(context, 0);


            if (channelSignInListener != null) {
                channelSignInListener.onChannelSignIn(
                        new Result(196609, -1903104, "not authenticated"),
                        getName());
            }

            if (!TextUtils.isEmpty(gameCode)) {
                ChinaPAuthLog.sendAutoLogin(-1903104, gameCode);
            }

            return;
        }

        // Reached only when the session is invalid but an access token is present.
        chinaPAPI.getToken().accessToken = "";
        chinaPAPI.getToken().expiresIn = 0;
        chinaPAPI.getToken().userKey = "";
        ChannelDataManager.setChannelToken(context, getName(), null);
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChinaPAuthDataManager.setExpiresIn(context, 0);

        if (channelSignInListener != null) {
            channelSignInListener.onChannelSignIn(new Result(
                    131074,
                    -1903111,
                    "invalid accessToken"),
                    getName()
            );
        }

        if (!TextUtils.isEmpty(gameCode)) {
            ChinaPAuthLog.sendAutoLogin(-1903111, gameCode);
        }

    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        if (chinaPAPI == null) {
            if (disconnectFromChannelListener != null) {
                disconnectFromChannelListener.onDisconnect(
                        new Result(65538,
                                -1904001,
                                "ChinaPAuth is not initialized")
                );
            }
            return;
        }

        chinaPAPI.getToken().accessToken = "";
        chinaPAPI.getToken().expiresIn = 0;
        chinaPAPI.getToken().userKey = "";

        Context context = ActivityManager.getInstance().getApplicationContext();

        ChannelDataManager.setChannelToken(context,getName(),null);
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChinaPAuthDataManager.setExpiresIn(context,0);

        if (disconnectFromChannelListener != null) {
            disconnectFromChannelListener.onDisconnect(new Result(0,0, "Success"));
        }
    }

    /**
     * Returns -1 when chinaPAPI is missing, otherwise whatever chinaPAPI.execute returns.
     */
    public int execute(Request request) {
        if (chinaPAPI == null) {
            com.quarotia.Log.e(TAG, "execute: ChinaPAuth is not initialized");
            return -1;
        }

        return chinaPAPI.execute(request);
    }

    public int setUI(ChinaPUI ui) {
        if (chinaPAPI == null) {
            com.quarotia.Log.e(TAG, "setUI: ChinaPAuth is not initialized");
            return -1;
        }

        return chinaPAPI.setUI(ui);
    }

    /**
     * Returns a new empty map instead of null when chinaPAPI is missing.
     */
    public Map<String, Object> getValues(Set<String> keySet) {
        if (chinaPAPI == null) {
            com.quarotia.Log.e(TAG, "getValues: ChinaPAuth is not initialized");
            return new HashMap<>();
        }

        return chinaPAPI.getValues(keySet);
    }

    @Override
    public void setChannel(final String characterID, String gameToken, String playerID, final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelAccessToken = ChannelDataManager.getChannelToken(context, getName());

        Map<String, String> params = new HashMap<>();
        params.put("channelAccessToken", channelAccessToken);

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String rawData) {
                // A network result that is not a success goes to the listener unchanged; only a
                // successful reply is parsed.
                if(result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(rawData);
                        int resultCode = json.getInt("resultCode");
                        String resultMessage = json.getString("resultMessage");
                        int errorCode = json.getInt("errorCode");

                        // Server resultCode 200 means success; any other code is reported with
                        // errorCode, resultCode and resultMessage put into the message.
                        if(resultCode == 200) {
                            result = new Result(0, "Success");
                        } else {
                            String message = "Sample Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
                            result = new Result(65538,
                                    message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        result = new Result(196613,
                                e.getMessage());
                    }
                }

                if (connectToChannelListener != null) {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        };

        String url = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();

        String androidId = Utils.getAndroidID(context);

        ChannelNetwork.setChannel(params, url, getCode(), playerID, gameCode, characterID, deviceKey, gameToken, androidId, httpAsyncTaskListener);
    }

    /**
     * Returns true only when the stored version differs from VERSION, and stores VERSION at once,
     * so the next call returns false.
     */
    private boolean isNewVersion(Context context) {
        String oldVersion = ChinaPAuthDataManager.getVersion(context);
        if (!oldVersion.equals(VERSION)) {
            ChinaPAuthDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    /**
     * The activity lifecycle hooks below, like initialize and the session callbacks above, do
     * nothing for this channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }
}
