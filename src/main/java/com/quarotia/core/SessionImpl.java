/*
 * Keeps one session per process: createSession stores the activity, loads the settings, gathers
 * the channel and view plug-ins, and moves the status from NONE to INITIALIZED to CREATED,
 * fetching the platform's URL map in between and waiting for it. signIn then posts the device
 * sign-in, fetching the URL map first if it is still empty, and readPlayer stores the player's
 * fields and raises the status to SIGNED. Each status change is passed to LogManager and then to
 * every plug-in in the plugins list. Activity lifecycle calls and deep links are forwarded to the
 * same list.
 */
package com.quarotia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quarotia.Configuration;
import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.Session;
import com.quarotia.log.impl.LogManager;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.IChannel;
import com.quarotia.plugin.IDeepLink;
import com.quarotia.plugin.IPlugin;
import com.quarotia.storage.SessionDataManager;
import com.quarotia.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The session behind com.quarotia.Session: the platform's configuration (URL map), the signed-in
 * player, the plug-ins and their hooks. Its status changes only in setStatus. Replies come on the
 * main thread.
 */
public class SessionImpl {
    private static final String TAG = "SessionImpl";

    /**
     * Each path is appended to ConfigurationImpl's gmc2 base URL, not to an entry of the URL map.
     */
    public static final String CONFIGURATION_PATH = "/v3/configuration";
    public static final String SIGN_IN_PATH = "/v3/signin";
    public static final String LOAD_PLAYER_PATH = "/v3/players/load";
    public static final String INSTALL_PATH = "/v3/install";

    /**
     * createSession does its loading only while the status is still NONE, so the plug-ins are
     * gathered once per process.
     */
    private SessionStatus status = SessionStatus.NONE;
    /**
     * Filled by requestConfiguration. Entries are only ever put, so a later fetch overwrites keys
     * it repeats and keeps the others. While the map is empty, signIn fetches it before signing
     * in.
     */
    private final Map<String, String> urls = new HashMap<String, String>();
    /** Every plug-in the session drives: the channels, and what other managers add. */
    private final List<IPlugin> plugins = new ArrayList<IPlugin>();

    /**
     * Set by readPlayer from a successful reply and nulled by resetSession. Before the first
     * sign-in all four fields are null.
     */
    private String playerID;
    private String gameToken;
    private String countryCode;
    private String world;

    private SessionImpl() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the JVM's class initialisation
     * creates the instance once and lazily, without explicit locking.
     */
    private static class SessionImplHolder {
        static final SessionImpl instance = new SessionImpl();
    }

    public static SessionImpl getInstance() {
        return SessionImplHolder.instance;
    }

    // ================================ status ================================

    public SessionStatus getStatus() {
        return status;
    }

    /**
     * The one place the status changes: the plug-ins hear it through their session hooks. A reset
     * goes back to CREATED without creating the session again (onCreatedSession runs once).
     */
    void setStatus(SessionStatus newStatus) {
        Log.d(TAG, "status " + status + " -> " + newStatus);
        // This must be computed before status is overwritten, because it compares against the old
        // status. Only the step INITIALIZED to CREATED counts as created; CREATED to CREATED does
        // not.
        boolean created = newStatus == SessionStatus.CREATED && status == SessionStatus.INITIALIZED;
        status = newStatus;
        // LogManager hears of the change before any plug-in does.
        LogManager.getInstance().onUpdatedSession(newStatus);
        // Each plug-in gets at most one specific hook and then onUpdatedSession with the numeric
        // value. For example, a change to SIGNED calls onSignedSession and then
        // onUpdatedSession(3).
        for (IPlugin plugin : plugins) {
            if (newStatus == SessionStatus.INITIALIZED) {
                plugin.onInitializedSession();
            } else if (created) {
                plugin.onCreatedSession();
            } else if (newStatus == SessionStatus.SIGNED) {
                plugin.onSignedSession();
            }
            plugin.onUpdatedSession(newStatus.getValue());
        }
    }

    // ================================ create ================================

    /**
     * Keeps the activity, reads the settings, loads the plug-ins, then waits for the platform's
     * configuration so that the plug-ins' onCreatedSession sees its URLs. False without an
     * activity.
     */
    public boolean createSession(Activity activity) {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return false;
        }
        // The activity is replaced on every call, even when the session already exists and the
        // method returns early without loading anything.
        ActivityManager.getInstance().setActivity(activity);
        if (status != SessionStatus.NONE) {
            return true;
        }
        Context context = activity.getApplicationContext();
        ConfigurationImpl.getInstance().load(context);
        // Channels are added before views, so channels receive every hook first.
        plugins.addAll(ChannelManager.getInstance().load(context));
        plugins.addAll(UIViewManager.getInstance().load(context));
        setStatus(SessionStatus.INITIALIZED);
        // An install is reported only when a non-empty ad key is stored. sendInstall builds its
        // URL from the gmc2 base, so it does not need the URL map.
        if (!TextUtils.isEmpty(SessionDataManager.getAdKey(context))) {
            sendInstall();
        }
        // With wait set to true, the fetch blocks until the reply has been handled, so the urls
        // map is filled before the plug-ins' onCreatedSession runs. A failure is only logged: the
        // status still becomes CREATED, and signIn fetches again because urls is still empty.
        requestConfiguration(true, null);
        setStatus(SessionStatus.CREATED);
        return true;
    }

    /** Fetches the URL map from the configuration base, Configuration.getGMC2Url(). */
    private void requestConfiguration(boolean wait, final Session.SignInListener next) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("zone", ConfigurationImpl.getInstance().getZone());
        params.put("market", ConfigurationImpl.getInstance().getMarket());
        params.put("version", Configuration.getSDKVersion());
        HttpAsyncTask task = new HttpAsyncTask(ConfigurationImpl.getInstance().getGmc2Url() + CONFIGURATION_PATH, "GET");
        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Result answer = readReply(result, response, new JSONReader() {
                    @Override
                    public void read(JSONObject json) throws JSONException {
                        // A reply without "urls", or with a value that is not a string, throws
                        // here, and readReply turns that into 196613. Keys copied before the
                        // failing key stay in the map.
                        JSONObject map = json.getJSONObject("urls");
                        for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            urls.put(key, map.getString(key));
                        }
                    }
                });
                if (!answer.isSuccess()) {
                    Log.e(TAG, "configuration failed: " + answer);
                }
                // Only signIn passes a continuation, and it receives the answer whether it
                // succeeded or failed.
                if (next != null) {
                    next.onSignIn(answer);
                }
            }
        };
        if (wait) {
            task.executeAndWait(params, listener);
        } else {
            task.execute(params, listener);
        }
    }

    // ================================ sign in ================================

    /**
     * Fetches the URL map when there is none, signs the device in (player ID, game token, country
     * code), then lets each connected channel sign in again (ChannelSignInListener).
     */
    public void signIn(final Session.SignInListener listener, final Session.ChannelSignInListener channelSignInListener) {
        // Before createSession no request is sent; the listener gets 65538 at once.
        if (status == SessionStatus.NONE) {
            listener.onSignIn(new Result(65538, "session is not created"));
            return;
        }
        // The configuration is fetched asynchronously here. If it fails, that failure goes to the
        // listener and the device sign-in is skipped.
        if (urls.isEmpty()) {
            requestConfiguration(false, new Session.SignInListener() {
                @Override
                public void onSignIn(Result result) {
                    if (result.isSuccess()) {
                        signInDevice(listener, channelSignInListener);
                    } else {
                        listener.onSignIn(result);
                    }
                }
            });
        } else {
            signInDevice(listener, channelSignInListener);
        }
    }

    private void signInDevice(final Session.SignInListener listener, final Session.ChannelSignInListener channelSignInListener) {
        Map<String, String> params = deviceParams();
        // Locale.toString gives language and country, such as "en_US".
        params.put("locale", Locale.getDefault().toString());
        params.put("zone", ConfigurationImpl.getInstance().getZone());
        params.put("market", ConfigurationImpl.getInstance().getMarket());
        HttpAsyncTask task = new HttpAsyncTask(ConfigurationImpl.getInstance().getGmc2Url() + SIGN_IN_PATH, "POST");
        task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // readPlayer sets the status to SIGNED before the listener runs, so the caller
                // already sees a signed session and the plug-ins have already had onSignedSession.
                Result answer = readPlayer(result, response);
                listener.onSignIn(answer);
                if (!answer.isSuccess()) {
                    return;
                }
                // Channels try an automatic sign-in only after a successful device sign-in, and
                // only those with a stored channel ID.
                for (IChannel channel : ChannelManager.getInstance().getChannels()) {
                    if (ChannelManager.getInstance().getChannelID(channel.getName()) != null) {
                        channel.autoSignIn(channelSignInListener);
                    }
                }
            }
        });
    }

    /** Makes the channel ID's owner the session's player (LoadChannelConnection). */
    public void loadPlayer(String playerID, String channelName, final Session.SelectChannelConnectOptionListener listener) {
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        Map<String, String> params = deviceParams();
        params.put("playerID", playerID);
        params.put("channelCode", channel.getCode());
        params.put("channelID", ChannelManager.getInstance().getChannelID(channelName));
        params.put("gameToken", gameToken);
        // The reply goes through readPlayer, so on success it replaces all four player fields and
        // calls setStatus(SIGNED) again. Plug-ins hear onSignedSession even if the session was
        // already signed.
        HttpAsyncTask task = new HttpAsyncTask(ConfigurationImpl.getInstance().getGmc2Url() + LOAD_PLAYER_PATH, "POST");
        task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                listener.onSelect(readPlayer(result, response));
            }
        });
    }

    /** Keeps the player a sign-in reply names and marks the session signed. */
    private Result readPlayer(Result result, String response) {
        Result answer = readReply(result, response, new JSONReader() {
            @Override
            public void read(JSONObject json) throws JSONException {
                // getString throws when a field is missing, which gives 196613. Fields assigned
                // before the failing one keep their new values. world is optional and becomes ""
                // when it is absent.
                playerID = json.getString("playerID");
                gameToken = json.getString("gameToken");
                countryCode = json.getString("countryCode");
                world = json.optString("world");
            }
        });
        if (answer.isSuccess()) {
            setStatus(SessionStatus.SIGNED);
        }
        return answer;
    }

    /** Forgets the player: the next signIn starts a new one on a new device key. */
    public void resetSession() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            // Channels are signed out with no listener, so results are not awaited.
            channel.signOut(null);
        }
        playerID = null;
        gameToken = null;
        countryCode = null;
        world = null;
        // With the stored key cleared, the next getDeviceKey call creates and stores a new UUID.
        SessionDataManager.setDeviceKey(ActivityManager.getInstance().getApplicationContext(), null);
        // A session that was never created stays NONE. From CREATED the status is set to CREATED
        // again, which only calls onUpdatedSession, because created is false.
        if (status != SessionStatus.NONE) {
            setStatus(SessionStatus.CREATED);
        }
    }

    /** Tells the platform of the install the stored referrer's ad key came with. */
    public void sendInstall() {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> params = deviceParams();
        params.put("adKey", SessionDataManager.getAdKey(context));
        params.put("playerID", playerID);
        HttpAsyncTask task = new HttpAsyncTask(ConfigurationImpl.getInstance().getGmc2Url() + INSTALL_PATH, "POST");
        task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // With a null reader, only the resultCode is checked. Clearing the ad key on
                // success stops createSession from reporting the install again.
                Result answer = readReply(result, response, null);
                if (answer.isSuccess()) {
                    SessionDataManager.setAdKey(context, null);
                } else {
                    Log.e(TAG, "sendInstall failed: " + answer);
                }
            }
        });
    }

    private Map<String, String> deviceParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        // getDeviceKey may create and store a key as a side effect.
        params.put("deviceKey", getDeviceKey());
        params.put("nmDeviceKey", Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()));
        return params;
    }

    private interface JSONReader {
        void read(JSONObject json) throws JSONException;
    }

    /** A platform reply: resultCode 200 is success; anything else 65538, a bad body 196613. */
    private static Result readReply(Result result, String response, JSONReader reader) {
        // A transport-level failure is returned unchanged, and the body is not read.
        if (!result.isSuccess()) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(response);
            // For example, resultCode 401 becomes Result(65538, 401, resultMessage), with an empty
            // message when none is sent.
            if (json.getInt("resultCode") != 200) {
                return new Result(65538, json.getInt("resultCode"), json.optString("resultMessage"));
            }
            if (reader != null) {
                reader.read(json);
            }
            return new Result(0, "Success");
        } catch (JSONException e) {
            // A body that is not JSON, or lacks resultCode, ends here.
            return new Result(196613, e.getMessage());
        }
    }

    // ================================ values ================================

    /** A value of the platform's configuration: URLs, keys and view settings. */
    public String getUrl(String key) {
        return urls.get(key);
    }

    /** This install's key on the platform, made once and kept. */
    public String getDeviceKey() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String deviceKey = SessionDataManager.getDeviceKey(context);
        // Without an application context, null is returned and nothing is stored. Otherwise the
        // UUID is made on the first call and read back on every later call.
        if (deviceKey == null && context != null) {
            deviceKey = java.util.UUID.randomUUID().toString();
            SessionDataManager.setDeviceKey(context, deviceKey);
        }
        return deviceKey;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getWorld() {
        return world;
    }

    /** The cookies the platform's web pages read. */
    public Map<String, String> getCommonCookies() {
        // Before sign-in, the player values are null; HashMap accepts null values.
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        cookies.put("playerID", playerID);
        cookies.put("gameToken", gameToken);
        cookies.put("countryCode", countryCode);
        cookies.put("languageCode", ConfigurationImpl.getInstance().getLanguage());
        cookies.put("deviceKey", getDeviceKey());
        return cookies;
    }

    public Map<String, String> getCookieForPromotionView() {
        Map<String, String> cookies = getCommonCookies();
        // world is added only for the promotion view. It is null before sign-in and "" when the
        // reply had none.
        cookies.put("world", world);
        return cookies;
    }

    // ================================ lifecycle ================================

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every lifecycle call is forwarded in list order: channels first, then views.
        for (IPlugin plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onResume() {
        for (IPlugin plugin : plugins) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (IPlugin plugin : plugins) {
            plugin.onPause();
        }
    }

    public void onStop() {
        for (IPlugin plugin : plugins) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (IPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    /** An nm<gameCode>:// link goes to the IDeepLink plug-ins and to AppEvents' listener. */
    public void onNewIntent(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !("nm" + ConfigurationImpl.getInstance().getGameCode()).equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        for (IPlugin plugin : plugins) {
            if (plugin instanceof IDeepLink) {
                ((IDeepLink) plugin).onDeepLink(uri);
            }
        }
        // AppEventManager is told after all IDeepLink plug-ins have been.
        AppEventManager.getInstance().onDeepLink(uri);
    }
}
