package com.quarotia.plugin;

import com.quarotia.Session;

/**
 * A sign-in channel plug-in (QQ, WeChat, ChinaPAuth), loaded by ChannelManager from
 * res/xml/nmplugin.
 */
public interface IChannel extends IPlugin {
    String getName();

    String getCode();

    /** The key the channel's user ID goes under. */
    String getIdKey();

    boolean checkConfiguration();

    void initialize();

    void print();

    boolean provideOption();

    boolean provideCancelOption();

    void signIn(Session.ConnectToChannelListener connectToChannelListener);

    void autoSignIn(Session.ChannelSignInListener channelSignInListener);

    void signOut(Session.DisconnectFromChannelListener disconnectFromChannelListener);

    /**
     * Links the channel's signed-in ID to the session's player; the session passes (playerID,
     * gameToken, playerID), which ChannelNetwork.setChannel sends as characterID, gameToken and
     * playerID.
     */
    void setChannel(String characterID, String gameToken, String playerID, Session.ConnectToChannelListener connectToChannelListener);
}
