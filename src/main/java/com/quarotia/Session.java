/*
 * Public front of sign-in over SessionImpl and ChannelManager. createSession must succeed before
 * getInstance returns anything; the instance methods then delegate to SessionImpl's singleton.
 * Channel calls look the channel up by name, answer an unknown name at once with 196610 and
 * otherwise hand the listener on to the channel plug-in. connectToChannel adds one retry: a 65538
 * from the channel's signIn starts that channel's authenticate step when it has one, then signs in
 * again.
 */
package com.quarotia;

import android.app.Activity;
import android.content.Intent;

import com.quarotia.core.ChannelManager;
import com.quarotia.core.SessionImpl;
import com.quarotia.plugin.IChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's session: sign-in, the channels linked to the player, and the activity's lifecycle
 * for the SDK's plug-ins. Listeners are answered on the main thread.
 */
public class Session {
    private static final String TAG = Session.class.getName();

    /**
     * Set by the first successful createSession and never cleared, not even by resetSession.
     */
    private static Session instance;

    /**
     * Read when a channel sign-in reports rather than when signIn is called, so a listener set
     * after signIn still gets later reports.
     */
    private ChannelSignInListener channelSignInListener;

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    /**
     * Each constant carries an explicit int instead of relying on its ordinal, so reordering the
     * constants keeps each type's number.
     */
    public enum ChannelConnectOptionType {
        Cancel(0),
        CreateChannelConnection(1),
        LoadChannelConnection(2);

        private final int value;

        ChannelConnectOptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What a failed connect offers: getChannelID() is the channel's name ("QQ", "WeChat",
     * "ChinaPAuth"), getPlayerID() the player the option leads to.
     */
    public static class ChannelConnectOption {
        private final ChannelConnectOptionType type;
        private final String channelID;
        private final String playerID;

        public ChannelConnectOption(ChannelConnectOptionType type, String channelID, String playerID) {
            this.type = type;
            this.channelID = channelID;
            this.playerID = playerID;
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getPlayerID() {
            return playerID;
        }

        @Override
        public String toString() {
            return "ChannelConnectOption{type=" + type + ", channelID=" + channelID + ", playerID=" + playerID + "}";
        }
    }

    private Session() {
    }

    /** Creates the session on the game's activity; false without one. */
    public static boolean createSession(Activity activity) {
        Log.APICalled("boolean Session.createSession()", "activity : " + activity);
        boolean created = SessionImpl.getInstance().createSession(activity);
        // A second successful call reuses the existing Session; a failed call leaves instance as
        // it was, null on first use.
        if (created && instance == null) {
            instance = new Session();
        }
        Log.APIReturn("boolean Session.createSession()", String.valueOf(created));
        return created;
    }

    /** Null until createSession has run. */
    public static Session getInstance() {
        return instance;
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        Log.APICalled("void Session.setChannelSignInListener()", "listener : " + listener);
        channelSignInListener = listener;
    }

    public void signIn(final SignInListener listener) {
        Log.APICalled("void Session.signIn()", null);
        // Two wrappers: the first logs and relays the single sign-in result, the second relays
        // each channel sign-in to whichever listener is current then.
        SessionImpl.getInstance().signIn(new SignInListener() {
            @Override
            public void onSignIn(Result result) {
                Log.APICallback("void Session.signIn()", result.toString());
                // A null listener is allowed here; the result is then only logged.
                if (listener != null) {
                    listener.onSignIn(result);
                }
            }
        }, new ChannelSignInListener() {
            @Override
            public void onChannelSignIn(Result result, String channelName) {
                Log.APICallback("void Session.setChannelSignInListener()", channelName + " " + result);
                if (channelSignInListener != null) {
                    channelSignInListener.onChannelSignIn(result, channelName);
                }
            }
        });
    }

    /** The channel signs in, then the platform tells whether its ID is the player's. */
    public void connectToChannel(final String channelName, final ConnectToChannelListener listener) {
        Log.APICalled("void Session.connectToChannel()", "channelName : " + channelName);
        final IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            // An unknown name fails synchronously, on the caller's thread, with an empty option
            // list.
            listener.onConnect(new Result(196610, "unknown channel: " + channelName), new ArrayList<ChannelConnectOption>());
            return;
        }
        // The single route back to the caller, shared by the direct result and the authenticate
        // retry so that both are logged the same way.
        final ConnectToChannelListener answer = new ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<ChannelConnectOption> options) {
                Log.APICallback("void Session.connectToChannel()", result + " " + options);
                listener.onConnect(result, options);
            }
        };
        channel.signIn(new ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<ChannelConnectOption> options) {
                // QQ and WeChat sign in on their SDK's session: without one (65538), the channel
                // authenticates first and then signs in.
                if (result.getCode() == 65538 && authenticate(channelName, channel, answer))
                    return;
                // Any other result, success or failure with its options, reaches the caller as the
                // channel produced it.
                answer.onConnect(result, options);
            }
        });
    }

    /**
     * Returns true once it has started an authenticate step, which then owns the reply; false for
     * any other channel, leaving the caller to pass the 65538 on.
     */
    private static boolean authenticate(String channelName, final IChannel channel, final ConnectToChannelListener listener) {
        if (QQ.CHANNEL_NAME.equals(channelName)) {
            QQ.authenticate(new QQ.AuthenticateListener() {
                @Override
                public void onAuthenticated(Result result) {
                    signInAuthenticated(result, channel, listener);
                }
            });
        } else if (WeChat.CHANNEL_NAME.equals(channelName)) {
            WeChat.authenticate(new WeChat.AuthenticateListener() {
                @Override
                public void onAuthenticated(Result result) {
                    signInAuthenticated(result, channel, listener);
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * After successful authentication the channel signs in again straight to the caller's
     * listener, so that second result is final and gets no further retry; a failed authentication
     * returns its own result with no options.
     */
    private static void signInAuthenticated(Result result, IChannel channel, ConnectToChannelListener listener) {
        if (result.isSuccess())
            channel.signIn(listener);
        else
            listener.onConnect(result, new ArrayList<ChannelConnectOption>());
    }

    public void disconnectFromChannel(String channelName, final DisconnectFromChannelListener listener) {
        Log.APICalled("void Session.disconnectFromChannel()", "channelName : " + channelName);
        IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onDisconnect(new Result(196610, "unknown channel: " + channelName));
            return;
        }
        // The channel's result goes straight to the listener, without the callback logging that
        // connectToChannel adds.
        channel.signOut(listener);
    }

    /**
     * Create links the channel ID to the player, Load makes the ID's owner the session's player,
     * Cancel signs the channel out.
     */
    public void selectChannelConnectOption(ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
        Log.APICalled("void Session.selectChannelConnectOption()", "option : " + option);
        // A null option and an unknown channel name both end in 196610 before the switch.
        IChannel channel = option == null ? null : ChannelManager.getInstance().getChannel(option.getChannelID());
        if (channel == null) {
            listener.onSelect(new Result(196610, "unknown option: " + option));
            return;
        }
        SessionImpl session = SessionImpl.getInstance();
        switch (option.getType()) {
            case CreateChannelConnection:
                // Links using the current session's player ID and game token; any options the
                // channel returns are dropped and only its result reaches the listener.
                channel.setChannel(session.getPlayerID(), session.getGameToken(), session.getPlayerID(), new ConnectToChannelListener() {
                    @Override
                    public void onConnect(Result result, List<ChannelConnectOption> options) {
                        listener.onSelect(result);
                    }
                });
                break;
            case LoadChannelConnection:
                // The listener goes to SessionImpl as it is, along with the option's player and
                // channel name.
                session.loadPlayer(option.getPlayerID(), option.getChannelID(), listener);
                break;
            // Cancel and any other type land here: the channel signs out and its result becomes
            // the selection's result.
            default:
                channel.signOut(new DisconnectFromChannelListener() {
                    @Override
                    public void onDisconnect(Result result) {
                        listener.onSelect(result);
                    }
                });
        }
    }

    /**
     * Reads the stored connected ID through ChannelManager; null when the player has none for that
     * channel.
     */
    public String getChannelID(String channelName) {
        return ChannelManager.getInstance().getChannelID(channelName);
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    /**
     * Clears SessionImpl's state only; the Session instance and channelSignInListener stay.
     */
    public void resetSession() {
        Log.APICalled("void Session.resetSession()", null);
        SessionImpl.getInstance().resetSession();
    }

    /**
     * Reachable only after createSession, since getInstance returns null until then.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SessionImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        SessionImpl.getInstance().onResume();
    }

    public void onPause() {
        SessionImpl.getInstance().onPause();
    }

    public void onStop() {
        SessionImpl.getInstance().onStop();
    }

    public void onDestroy() {
        SessionImpl.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        SessionImpl.getInstance().onNewIntent(intent);
    }
}
