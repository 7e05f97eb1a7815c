/*
 * Registry of channel plug-ins plus the platform lookup that decides what a channel sign-in leads
 * to. load fills the map once from PluginLoader, so getChannel finds nothing before it runs.
 * requestPlayerInfoByChannelID sends game, channel, player and token to the platform and turns the
 * JSON reply into a Result with the options a caller can pass to
 * Session.selectChannelConnectOption.
 */
package com.quarotia.core;

import android.content.Context;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.Session;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.IChannel;
import com.quarotia.storage.ChannelDataManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The channel plug-ins (kind "channel" in res/xml/nmplugin) by name, and the platform's answer to
 * which player owns a channel ID.
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    public static final String PLAYER_BY_CHANNEL_PATH = "/v3/players/channel";

    /**
     * Insertion order keeps getChannels in loader order; a later plug-in with an existing name
     * replaces the earlier one in its original position.
     */
    private final Map<String, IChannel> channels = new LinkedHashMap<String, IChannel>();

    private ChannelManager() {
    }

    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }

    public static ChannelManager getInstance() {
        return ChannelManagerHolder.instance;
    }

    /** Loads the channels once; keeps each whose checkConfiguration passes, initialized. */
    public List<IChannel> load(Context context) {
        // Only an empty map triggers loading, so if every plug-in fails its check, the next call
        // tries again.
        if (channels.isEmpty()) {
            for (Object plugin : PluginLoader.load(context, "channel")) {
                IChannel channel = (IChannel) plugin;
                if (!channel.checkConfiguration()) {
                    Log.w(TAG, channel.getName() + " configuration check failed: skipped");
                    continue;
                }
                channel.initialize();
                channel.print();
                channels.put(channel.getName(), channel);
            }
        }
        return getChannels();
    }

    public List<IChannel> getChannels() {
        // A copy, so callers can't alter the registry through it; getChannelKeys, by contrast,
        // returns the live key set.
        return new ArrayList<IChannel>(channels.values());
    }

    public IChannel getChannel(String channelName) {
        return channels.get(channelName);
    }

    public Set<String> getChannelKeys() {
        return channels.keySet();
    }

    /** The channel ID the player is connected with, or null. */
    public String getChannelID(String channelName) {
        return ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), channelName);
    }

    /**
     * Asks the platform which player owns the channel ID. The session's player: success. No one:
     * 327683 with CreateChannelConnection and Cancel, or 327681 with Cancel alone when the player
     * already holds another ID of that channel. Another player: 327682 with LoadChannelConnection
     * (that player) and Cancel.
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID,
                                             final Session.ConnectToChannelListener listener) {
        final SessionImpl session = SessionImpl.getInstance();
        final IChannel channel = getChannel(channelName);
        if (channel == null || channelID == null) {
            listener.onConnect(new Result(196610, "unknown channel or channel ID"), new ArrayList<Session.ChannelConnectOption>());
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("channelCode", channel.getCode());
        params.put("channelID", channelID);
        params.put("playerID", session.getPlayerID());
        params.put("gameToken", session.getGameToken());

        // The parameters go out as a GET, and onReceive gets HttpAsyncTask's own Result along with
        // the body.
        HttpAsyncTask task = new HttpAsyncTask(ConfigurationImpl.getInstance().getGmc2Url() + PLAYER_BY_CHANNEL_PATH, "GET");
        task.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                List<Session.ChannelConnectOption> options = new ArrayList<Session.ChannelConnectOption>();
                // A failed HTTP result passes through unchanged with no options.
                if (result.isSuccess()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        String owner = json.optString("playerID");
                        String heldID = json.optString("channelID");
                        String playerID = session.getPlayerID();
                        // The first matching check wins: e.g. resultCode 200 with owner "p2" while
                        // the session player is "p1" gives 327682 and a Load option for p2; an
                        // empty owner and an empty channelID give 327683.
                        if (json.getInt("resultCode") != 200) {
                            // A non-200 resultCode in the body becomes 65538 with the server's
                            // message, even though the HTTP call itself succeeded.
                            result = new Result(65538, json.optString("resultMessage"));
                        } else if (owner.equals(playerID)) {
                            result = new Result(0, "Success");
                        } else if (!owner.isEmpty()) {
                            result = new Result(327682, "channel ID belongs to another player");
                            options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection, channelName, owner));
                        } else if (!heldID.isEmpty()) {
                            // No owner, but the player already holds an ID of this channel, so no
                            // Create option is offered.
                            result = new Result(327681, "player holds another channel ID");
                        } else {
                            result = new Result(327683, "channel ID is not linked");
                            // provideOption lets a channel withhold the Create option; the code
                            // stays 327683 either way.
                            if (channel.provideOption()) {
                                options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.CreateChannelConnection, channelName, playerID));
                            }
                        }
                        // Cancel goes last, only for the three codes that offer options and only
                        // if the channel allows it, so a 327681 there may carry no options at all.
                        if (result.getCode() >= 327681 && result.getCode() <= 327683 && channel.provideCancelOption()) {
                            options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.Cancel, channelName, playerID));
                        }
                    } catch (JSONException e) {
                        // An unparsable body or a missing resultCode gives 196613 with the
                        // parser's message.
                        result = new Result(196613, e.getMessage());
                    }
                }
                // Every path, success or not, ends in exactly one onConnect.
                listener.onConnect(result, options);
            }
        });
    }
}
