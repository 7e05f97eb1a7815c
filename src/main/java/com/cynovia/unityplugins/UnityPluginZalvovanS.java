/*
 * Static methods called from Unity that drive one SDK Session and pass every outcome back as an
 * asynchronous UnitySendMessage. setZone creates the session once. signIn and connectToChannel
 * then run sign-in and channel linking. Other calls open SDK views, send game logs, schedule local
 * notifications, and run phone and email account requests through ChinaPAuth. Nearly every call
 * posts a Runnable to Common.getHandler(), so the work runs in that handler's order and not on
 * Unity's calling thread. The static fields session, requestChannel and channelConnectOptionList_
 * are shared across calls. signIn, connectToChannel and the session getters use session without a
 * null check, so setZone must run first. A failed connectToChannel fills the option list that
 * selectChannelConnectOption later searches.
 */
package com.cynovia.unityplugins;

import android.app.NotificationManager;
import android.content.Intent;

import com.quarotia.ChinaPAuth;
import com.quarotia.Configuration;
import com.quarotia.Push;
import com.quarotia.QQ;
import com.quarotia.Result;
import com.quarotia.Session;
import com.quarotia.UIView;
import com.quarotia.WeChat;
import com.quarotia.chinapauth.Callback;
import com.quarotia.chinapauth.Request;
import com.quarotia.chinapauth.Response;
import com.quarotia.log.CommonLog;
import com.quarotia.storage.SessionDataManager;
import com.quarotia.uiview.ChinaRNAuth;
import com.quarotia.uiview.CommonWebView;
import com.quarotia.uiview.Coupon;
import com.quarotia.uiview.CustomerSupport;
import com.quarotia.uiview.GameReview;
import com.quarotia.uiview.TermsOfService;
import com.quarotia.uiview.v2.Promotion;
import com.quarotia.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.ffightgm.pauth.PAuthUI;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.constants.Build;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between Unity and the com.quarotia SDK. Every result goes back through
 * UnitySendMessage to the "Plugin Callback Object" GameObject, so each method name string must
 * match a receiver on the C# side. Most entry points post their work to Common.getHandler()
 * instead of running on the caller's thread.
 */
public class UnityPluginZalvovanS
{
    /**
     * Null until setZone creates it. setZone returns early once it is set, so the zone chosen by
     * the first successful call stays for the life of the process. The lifecycle forwarders at the
     * end check it for null, so they do nothing before setZone.
     */
    private static Session session = null;
    /**
     * Built in setZone from the current activity's fragment manager and handed to
     * ChinaPAuth.setUI. It is held statically alongside session.
     */
    private static PAuthUI pAuthUI;


    /**
     * Options returned by the most recent failed connectToChannel. The list is cleared when signIn
     * and connectToChannel start, filled only in connectToChannel's failure branch, and searched
     * by type value in getChannelConnectOption. connectToChannel clears it on the caller's thread.
     * Everything else touches it on the handler thread.
     */
    private static List<Session.ChannelConnectOption> channelConnectOptionList_ = new ArrayList<Session.ChannelConnectOption>();

    /**
     * Code of the latest connectToChannel request. A reply whose code differs is dropped. After a
     * matching reply it becomes -1, so a repeated reply for the same request is dropped too. For
     * example, connectToChannel(4) followed by connectToChannel(5) before QQ answers leaves 5
     * here. The QQ reply then sees 4 != 5 and returns without messaging Unity.
     */
    private static int requestChannel;
    /**
     * Channel codes shared with the Unity side; getChannel and getChannelCode map them to names.
     */
    private static final int CHANNELCODE_QQ = 4;
    private static final int CHANNELCODE_WECHAT = 5;
    private static final int CHANNELCODE_PAUTH = 8;
    /**
     * One listener is shared by every UIView.show and CommonWebView.show call below. Unity
     * therefore gets the same OnViewOpened messages whichever view was opened and cannot tell
     * views apart.
     */
    private static UIView.UIViewListener viewListener = new UIView.UIViewListener() {
        @Override
        public void onRewarded() {
            // Reward notices carry no payload. Unity only learns that some view granted a reward.
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRewarded", "");
        }
        @Override
        public void onOpened() {
        }
        @Override
        public void onFailed() {
            // Failure and closing share one receiver. "0" means the view failed and "1" means it
            // closed.
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");
        }
        @Override
        public void onClosed() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "1");
        }
    };

    static {
        // Runs once, when the class is first loaded. Registration with Common therefore happens
        // before any entry point does its work.
        Log.Print("Created ZalvovanS plugin.");
        Common.addActivityHandler(UnityPluginZalvovanS.class);
    }

    /**
     * Does nothing itself. Calling it from Unity only forces class loading, which runs the static
     * block above.
     */
    public static void create() {
    }

    /**
     * Turns off the title bar, controller bar, rotation and the not-today option, and keeps only
     * the progress bar. signIn calls it on a successful sign-in before OnSignIn is sent. It is not
     * posted to the handler, so it runs on whichever thread calls it.
     */
    public static void InitializePromotionView()
    {
        PromotionViewConfiguration config = new PromotionViewConfiguration.Builder()
                .setUseTitleBar(false)
                .setUseControllerBar(false)
                .setUseRotation(false)
                .setUseProgressBar(true)
                .setUseNotShowToday(false)
                .build();

        Promotion.setViewConfiguration(config);
    }


    /**
     * The code is matched exactly and case-sensitively. Any other string, such as "ZH" or "zh-CN",
     * leaves Language.NONE and passes that to the SDK. "zh_cn" selects simplified Chinese, while
     * plain "zh" selects traditional. A null code makes the string switch throw inside the posted
     * runnable.
     */
    public static void setLanguage(final String code) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Configuration.Language language = Configuration.Language.NONE;
                switch (code) {
                    case "ko":
                        language = Configuration.Language.KOREAN;
                        break;
                    case "en":
                        language = Configuration.Language.ENGLISH;
                        break;
                    case "ja":
                        language = Configuration.Language.JAPANESE;
                        break;
                    case "zh_cn":
                        language = Configuration.Language.SIMPLIFIED_CHINESE;
                        break;
                    case "zh":
                        language = Configuration.Language.TRADITIONAL_CHINESE;
                        break;
                    case "tr":
                        language = Configuration.Language.TURKISH;
                        break;
                    case "th":
                        language = Configuration.Language.THAI;
                        break;
                    case "ar":
                        language = Configuration.Language.ARABIC;
                        break;
                }
                // Applied for every code, so an unmatched code also resets the SDK language to
                // NONE.
                Configuration.setLanguage(language);
            }
        });
    }

    /**
     * Only the first call that reaches the handler creates the session. Later calls, even with
     * another zone, return at the null check.
     */
    public static void setZone(final String zone) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    return;
                }

                try {
                    Configuration.setZone(zone);

                    // Only the exact string "dev" turns on both SDK logging and the plugin's
                    // Log.debug. Every other zone turns both off.
                    boolean isDev = zone.equals("dev");
                    Configuration.setUseLog(isDev);
                    Log.debug = isDev;

                    // createSession must come before getInstance. The static field is filled from
                    // the instance this call just created for the current Unity activity.
                    Session.createSession(UnityPlayer.currentActivity);
                    session = Session.getInstance();


                    pAuthUI = new PAuthUI(UnityPlayer.currentActivity.getFragmentManager());
                    ChinaPAuth.setUI(pAuthUI);


                    // On a successful channel sign-in for QQ or WeChat, a profile request is
                    // queued first. Because requestQQProfile and requestWeChatProfile post to the
                    // handler, OnChannelSignIn is sent before the profile reply. A channel name
                    // outside the three known ones is reported as code 0.
                    session.setChannelSignInListener(new Session.ChannelSignInListener()
                    {
                        @Override
                        public void onChannelSignIn(Result result, String channelName) {
                            if (result.isSuccess()) {
                                if (channelName.equals("QQ")) {
                                    requestQQProfile();
                                } else if (channelName.equals("WeChat")) {
                                    requestWeChatProfile();
                                }
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnChannelSignIn", Integer.toString(getChannelCode(channelName)));
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnChannelSignInFailed", "");
                            }
                        }
                    });

                    UnityPluginCommon.setDeepLinkDelegate();
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                }
            }
        });
    }

    /**
     * Starts the SDK sign-in on the handler. Unity gets OnSignIn with the player ID or
     * OnSignInFailed with the SDK result code.
     */
    public static void signIn() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Session.SignInListener listener = new Session.SignInListener() {
                    @Override
                    public void onSignIn(Result result) {
                        try {
                            printChannelConnectOption(result);
                            // A null session here also reports failure, using the result's own
                            // code.
                            if (!result.isSuccess() || session == null) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignInFailed", Integer.toString(result.getCode()));
                                return;
                            }

                            InitializePromotionView();
                            // A null player ID becomes an empty string. Both the SKU request and
                            // OnSignIn therefore receive a non-null value.
                            String playerId = "";
                            if (session.getPlayerID() != null)
                                playerId = session.getPlayerID();
                            // The SKU list is requested before Unity hears of the sign-in, so the
                            // request is already under way when OnSignIn arrives.
                            UnityPluginZalvovanSIAP.RequestSkuList(playerId);
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignIn", playerId);
                        } catch (Exception e) {
                            Log.PrintStackTrace(e);
                        }
                    }
                };

                try {
                    // Options left from an earlier channel connect are discarded before a new
                    // sign-in.
                    channelConnectOptionList_.clear();
                    // If setZone has not created the session, this throws inside the try. The
                    // exception is only logged and Unity receives no reply.
                    session.signIn(listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without posting. Only the WeChat code is checked, and every
     * other code replies with an empty string. For WeChat the reply is "fail" when the app is
     * missing and "update" when the installed app's supported API level is below the open SDK's
     * Build.SDK_INT. It is empty otherwise.
     */
    public static void checkInstalled(int channelCode) {
        String result = "";
        if (channelCode == CHANNELCODE_WECHAT) {
            if (!WeChat.getWxapi().isWXAppInstalled()) {
                result = "fail";
            } else if (WeChat.getWxapi().getWXAppSupportAPI() < Build.SDK_INT) {
                result = "update";
            }
        }

        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnCheckInstalled", result);
    }

    /**
     * Each of the three channel codes posts the matching SDK authenticate call. All three report
     * through the same OnAuthenticate and OnAuthenticateFail receivers. Any other code posts
     * nothing and sends no message.
     */
    private static void authenticate(int channelCode) {
        if (channelCode == CHANNELCODE_QQ) {
            Common.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    QQ.authenticate(new QQ.AuthenticateListener() {
                        @Override
                        public void onAuthenticated(Result result) {
                            if (result.isSuccess()) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnAuthenticate", "");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnAuthenticateFail", Integer.toString(result.getCode()));
                            }
                        }
                    });
                }
            });
        } else if (channelCode == CHANNELCODE_WECHAT) {
            Common.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    WeChat.authenticate(new WeChat.AuthenticateListener() {
                        @Override
                        public void onAuthenticated(Result result) {
                            if (result.isSuccess()) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnAuthenticate", "");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnAuthenticateFail", Integer.toString(result.getCode()));
                            }
                        }
                    });
                }
            });
        } else if (channelCode == CHANNELCODE_PAUTH) {
            Common.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ChinaPAuth.authenticate(new ChinaPAuth.AuthenticateListener() {
                        @Override
                        public void onAuthenticated(Result result) {
                            if (result.isSuccess()) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnAuthenticate", "");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnAuthenticateFail", Integer.toString(result.getCode()));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Links the signed-in session to a channel. On failure, Unity receives a JSON summary and the
     * options list is kept for selectChannelConnectOption.
     */
    public static void connectToChannel(final int channelCode) {

        // Set on the caller's thread before posting. A newer call overwrites it even while an
        // older request is still waiting for its reply.
        requestChannel = channelCode;
        channelConnectOptionList_.clear();

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // An unknown code maps to "QQ" through getChannel's fallback.
                final String channel = getChannel(channelCode);
                Session.ConnectToChannelListener listener = new Session.ConnectToChannelListener() {
                    @Override
                    public void onConnect(Result result, List<Session.ChannelConnectOption> list) {
                        try {
                            // Logs the result and every returned option's channel ID and type
                            // before the stale-reply check, so dropped replies still appear in the
                            // log.
                            printChannelConnectOption(result, list);

                            if (channelCode != requestChannel) {
                                return;
                            }
                            requestChannel = -1;

                            if (result.isSuccess()) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannel", "");
                            } else {
                                JSONObject json = new JSONObject();

                                if (list != null) {
                                    // Options are stored only on failure. A successful connect
                                    // leaves the list empty from the clear at the start.
                                    channelConnectOptionList_.addAll(list);
                                }

                                // Each listed result code expects certain option types in the
                                // list. checkChannelConnectOption only logs a warning when one is
                                // absent, and its return value is ignored, so these checks never
                                // change what Unity receives.
                                if(result.getCode() == 327681)
                                {
                                    checkChannelConnectOption(Session.ChannelConnectOptionType.Cancel.getValue());
                                }
                                else if(result.getCode() == 327683)
                                {
                                    checkChannelConnectOption(Session.ChannelConnectOptionType.CreateChannelConnection.getValue());
                                    checkChannelConnectOption(Session.ChannelConnectOptionType.Cancel.getValue());
                                }
                                else if(result.getCode() == 327682)
                                {
                                    checkChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection.getValue());
                                    checkChannelConnectOption(Session.ChannelConnectOptionType.Cancel.getValue());
                                }

                                // The result code is always present. channel and playerId are
                                // added only when the list holds a LoadChannelConnection option.
                                // For example, the reply might be
                                // {"result":327682,"channel":5,"playerId":"p1"} when that option
                                // belongs to WeChat.
                                json.put("result", result.getCode());
                                Session.ChannelConnectOption option;
                                option = getChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection.getValue());

                                if (option != null) {
                                    json.put("channel", getChannelCode(option.getChannelID()));
                                    json.put("playerId", option.getPlayerID());
                                }
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", json.toString());
                            }
                        } catch (Exception e) {
                            // Any exception in the handling, including JSON errors, still gives
                            // Unity a failure reply, with an empty payload.
                            Log.PrintStackTrace(e);
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", "");
                        }
                    }
                };

                try {
                    // A missing session throws here, which the catch turns into
                    // OnConnectToChannelFailed with an empty payload.
                    session.connectToChannel(channel, listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", "");
                }
            }
        });

    }

    /**
     * Unknown codes map to "QQ" through getChannel. Failure sends the SDK result code.
     */
    public static void disconnectFromChannel(final int channelCode) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final String channel = getChannel(channelCode);
                    Session.DisconnectFromChannelListener listener = new Session.DisconnectFromChannelListener() {
                        @Override
                        public void onDisconnect(Result result) {
                            if (result.isSuccess()) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannel", "");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannelFailed",
                                        Integer.toString(result.getCode()));
                            }
                        }
                    };

                    // Unlike connectToChannel, an exception here, such as a missing session, is
                    // only logged and Unity gets no reply.
                    session.disconnectFromChannel(channel, listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                }
            }
        });

    }

    /**
     * typeCode is a ChannelConnectOptionType value. It is looked up in the options stored by the
     * last failed connectToChannel, so that call must have failed first.
     */
    public static void selectChannelConnectOption(final int typeCode) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    final Session.ChannelConnectOption option = getChannelConnectOption(typeCode);
                    // When no option matches, option is null and this line throws. The catch then
                    // reports OnSelectChannelConnectOptionFailed.
                    Log.Print("selectChannelConnectOption : option=" + option.toString());

                    Session.SelectChannelConnectOptionListener listener = new Session.SelectChannelConnectOptionListener() {
                        @Override
                        public void onSelect(Result result) {
                            Log.Print("onSelect : result=" + result.toString() + ", option=" + String.valueOf(option));
                            if (result.isSuccess()) {
                                // Success sends the chosen option's player ID, or an empty string
                                // when it has none.
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOption", option.getPlayerID() != null ? option.getPlayerID() : "");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOptionFailed", "");
                            }
                        }
                    };

                    session.selectChannelConnectOption(option, listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOptionFailed", "");
                }
            }
        });
    }

    /**
     * Only the QQ and WeChat codes do anything, and other codes send no reply. The profile helpers
     * post again, so the SDK request runs in a later handler turn.
     */
    public static void requestChannelProfile(final int channelCode) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (channelCode == CHANNELCODE_QQ) {
                    requestQQProfile();
                } else if (channelCode == CHANNELCODE_WECHAT) {
                    requestWeChatProfile();
                }
            }
        });
    }

    /**
     * Only a successful result reaches Unity. A failed result sends nothing.
     */
    private static void requestQQProfile() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                QQ.requestMyProfile(new QQ.RequestMyProfileListener() {
                    @Override
                    public void onReceived(Result result, QQ.QQProfile qqProfile) {
                        if (result.isSuccess()) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("playerID", qqProfile.getPlayerID());
                                obj.put("channelID", qqProfile.getOpenID());

                                // Without user info, name and imageURL are sent as empty strings.
                                // If user info lacks either key, getString throws, the exception
                                // is printed, and no message is sent.
                                JSONObject userInfo = qqProfile.getUserInfo();
                                String name = "";
                                String imageURL = "";
                                if (userInfo != null) {
                                    name = userInfo.getString("nickname");
                                    imageURL = userInfo.getString("figureurl_qq_1");
                                }
                                obj.put("name", name);
                                obj.put("imageURL", imageURL);
                                // The QQ and WeChat helpers reply through this same receiver with
                                // the same four keys. Unity tells them apart only by the channelID
                                // content.
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestFacebookProfile", obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as requestQQProfile, but the picture is read from the "headimgurl" key.
     */
    private static void requestWeChatProfile() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                WeChat.requestMyProfile(new WeChat.RequestMyProfileListener() {
                    @Override
                    public void onReceived(Result result, WeChat.WeChatProfile weChatProfile) {
                        if (result.isSuccess()) {
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("playerID", weChatProfile.getPlayerID());
                                obj.put("channelID", weChatProfile.getOpenID());

                                JSONObject userInfo = weChatProfile.getUserInfo();
                                String name = "";
                                String imageURL = "";
                                if (userInfo != null) {
                                    name = userInfo.getString("nickname");
                                    imageURL = userInfo.getString("headimgurl");
                                }
                                obj.put("name", name);
                                obj.put("imageURL", imageURL);
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestFacebookProfile", obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Has an empty body. The entry point exists for Unity, but calling it has no effect.
     */
    public static void loginWithLocalInfo() {
    }

    /**
     * Returns an empty string for every channel code.
     */
    public static String getPayToken(int channelCode) {
        return "";
    }

    /**
     * Runs synchronously on the caller's thread and needs the session from setZone. A null channel
     * ID from the SDK becomes an empty string.
     */
    public static String getChannelId(int channelCode) {
        String channel = getChannel(channelCode);
        String channelID = session.getChannelID(channel);
        return (channelID != null) ? channelID : "";
    }

    /**
     * Returned straight from the session with no null replacement, unlike getChannelId. It needs
     * setZone to have run.
     */
    public static String getGameToken() {
        return session.getGameToken();
    }

    /**
     * Returns an empty string on every call.
     */
    public static String getFacebookAccessToken() {
        return "";
    }

    /**
     * Returns an empty string on every call.
     */
    public static String getRegisterChannelId() {
        return "";
    }

    /**
     * Reports the choice setUsePushNotification last stored ("1"/"0"), "0" before any.
     */
    public static void getUsePushNotification() {
        String use = SessionDataManager.getUsePush(UnityPlayer.currentActivity);
        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetUsePushNotification", use != null ? use : "0");
    }

    /**
     * Registration uses the session's player ID. The choice is stored at once; the reply repeats it
     * and is sent without waiting for any registration result.
     */
    public static void setUsePushNotification(final boolean use) {
        Log.Print("[UnityPluginZalvovanSNChina.setUsePushNotification()]");
        // Stored before the work is posted. A getUsePushNotification call made in between already
        // reports the new choice.
        SessionDataManager.setUsePush(UnityPlayer.currentActivity, use ? "1" : "0");

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Registering reads the player ID from the static session, so setZone must have
                // run. Unregistering does not touch the session.
                if (use)
                    XGPushManager.registerPush(UnityPlayer.currentActivity, session.getPlayerID());
                else
                    XGPushManager.unregisterPush(UnityPlayer.currentActivity);

                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetUsePushNotification", use ? "1" : "0");
            }
        });
    }

    /**
     * Returns an empty string on every call.
     */
    public static String getPf() {
        return "";
    }

    /**
     * Returns an empty string on every call.
     */
    public static String getPfKey() {
        return "";
    }

    /**
     * Inverse of getChannelCode for the three known codes. Any other code, such as 0 or -1, falls
     * back to "QQ".
     */
    private static String getChannel(int channelCode) {
        if (channelCode == CHANNELCODE_QQ) {
            return "QQ";
        } else if (channelCode == CHANNELCODE_WECHAT) {
            return "WeChat";
        } else if (channelCode == CHANNELCODE_PAUTH) {
            return "ChinaPAuth";
        }
        return "QQ";
    }

    /**
     * Unknown names give 0, which matches no CHANNELCODE constant. A null name throws because
     * equals is called on it.
     */
    private static int getChannelCode(String channel) {
        if (channel.equals("QQ")) {
            return CHANNELCODE_QQ;
        } else if (channel.equals("WeChat")) {
            return CHANNELCODE_WECHAT;
        } else if (channel.equals("ChinaPAuth")) {
            return CHANNELCODE_PAUTH;
        }
        return 0;
    }


    // ChannelConnectOption helper functions
    private static Session.ChannelConnectOption getChannelConnectOption(int typeCode) {
        // Searches the shared list filled by connectToChannel's failure branch.
        return getChannelConnectOption(typeCode, channelConnectOptionList_);
    }

    /**
     * Linear scan in list order, so with duplicate types the first match wins. A null list or no
     * match logs an error and returns null.
     */
    private static Session.ChannelConnectOption getChannelConnectOption(int typeCode, List<Session.ChannelConnectOption> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                Session.ChannelConnectOption option = list.get(i);
                if (typeCode == option.getType().getValue()) {
                    return option;
                }
            }
        }
        Log.PrintError("getChannelConnectOption returns null : " + typeCode);
        return  null;
    }

    /**
     * Reuses the lookup above. A missing type therefore logs both the lookup's error and this
     * warning. The list itself is never changed.
     */
    private static boolean checkChannelConnectOption(int typeCode) {
        Session.ChannelConnectOption option = getChannelConnectOption(typeCode, channelConnectOptionList_);
        if (option == null) {
            Log.PrintWarning("checkChannelConnectOption : typeCode(" + typeCode + ") is missing.");
            return false;
        }
        return true;
    }

    /**
     * Sign-in results carry no option list, so only the result is logged.
     */
    private static void printChannelConnectOption(Result result) {
        Log.Print("ChannelConnectOptions : " + result);
    }

    /**
     * Logs each option's channel ID and type, one line each, after the result.
     */
    private static void printChannelConnectOption(Result result, List<Session.ChannelConnectOption> list) {
        Log.Print("ChannelConnectOptions : " + result);
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                Session.ChannelConnectOption option = list.get(i);
                Log.Print(" > " + option.getChannelID() + ", " + option.getType());
            }
        }
    }

    /**
     * Converts a JSONObject into a HashMap, recursing into nested objects. Other values, including
     * arrays, are stored as org.json returned them. For example, {"a":1,"b":{"c":"x"}} becomes
     * {a=1, b={c=x}}. A key whose value cannot be read is printed and skipped, and the rest still
     * convert.
     */
    public static HashMap<String, Object> deserializeJson(JSONObject json)
    {
        Iterator keys = json.keys();
        HashMap<String, Object> params = new HashMap<String, Object>();
        while(keys.hasNext())
        {
            String key = (String)keys.next();
            try
            {
                Object value = json.get(key);
                if(value instanceof JSONObject)
                    params.put(key, deserializeJson((JSONObject)value));
                else
                    params.put(key, value);
            }
            catch (JSONException e){e.printStackTrace();}

        }
        return params;
    }

    /**
     * Parsed on the handler thread. Invalid JSON prints the exception and sends nothing, and Unity
     * gets no reply either way.
     */
    public static void sendLog(final int logId, final int logDetailId, final String pcSeq, final String detailJson)
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    JSONObject json = new JSONObject(detailJson);
                    HashMap<String, Object> params = deserializeJson(json);
                    com.quarotia.Log.sendGameLog(logId, logDetailId, pcSeq, params);
                }
                catch (JSONException e){e.printStackTrace();}
            }
        });
    }

    /**
     * After this is set, every SDK update fetches the elements again and sends
     * OnGetCommonLogElements. That is the same receiver an explicit getCommonLogElements call
     * uses.
     */
    public static void setCommonLogEventListener()
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                CommonLog.setCommonLogEventListener(new CommonLog.CommonLogEventListener() {
                    @Override
                    public void onUpdated() {
                        getCommonLogElementsImpl();
                    }
                });
            }
        });
    }

    /**
     * Posts the fetch so it runs on the handler thread.
     */
    public static void getCommonLogElements()
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                getCommonLogElementsImpl();
            }
        });
    }

    /**
     * Public and not posted itself. It runs on whatever thread calls it, including the SDK's
     * update callback.
     */
    public static void getCommonLogElementsImpl()
    {
        CommonLog.getElements(new CommonLog.ElementListener() {
            @Override
            public void onGetElements(String elements) {
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetCommonLogElements", elements);
            }
        });
    }

    /**
     * Replies arrive through viewListener as OnViewOpened and OnRewarded.
     */
    public static void showTermsOfServiceView()
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(TermsOfService.TERMS_OF_SERVICE, viewListener);
            }
        });
    }

    /**
     * Replies arrive through viewListener as OnViewOpened and OnRewarded.
     */
    public static void showTermsOfServiceLocationView()
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(TermsOfService.LOCATION_INFO, viewListener);
            }
        });
    }

    /**
     * The location number from Unity goes to UIView.show unchanged.
     */
    public static void showNoticeView(final int location)
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(location, viewListener);
            }
        });
    }

    /**
     * The index is used as a UIView location, the same way as showNoticeView and showUIView.
     */
    public static void showPromotionView(final int idx)
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(idx, viewListener);
            }
        });
    }


    /**
     * Replies arrive through viewListener as OnViewOpened and OnRewarded.
     */
    public static void showCouponView() {

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(Coupon.COUPON, viewListener);
            }
        });
    }



    /**
     * Replies arrive through viewListener as OnViewOpened and OnRewarded.
     */
    public static void showCSView() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(CustomerSupport.HOME, viewListener);
            }
        });
    }
    /**
     * Replies arrive through viewListener as OnViewOpened and OnRewarded.
     */
    public static void showGuideView() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(CustomerSupport.GUIDE, viewListener);
            }
        });
    }
    /**
     * Replies arrive through viewListener as OnViewOpened and OnRewarded.
     */
    public static void showReviewView() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(GameReview.GAME_REVIEW, viewListener);
            }
        });
    }

    /**
     * Opens the plugin's own web view activity, not a UIView. viewListener is not involved, so
     * Unity gets no OnViewOpened for it.
     */
    public static void showCafe(final String url, final String param, final String titlename)
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UnityPluginWebViewActivity.showWebView(UnityPlayer.currentActivity, url, param, titlename);
            }
        });

    }


    /**
     * Logs the location on the caller's thread before posting.
     */
    public static void showUIView(final int location) {
        Log.Print("showUIView: " + location);
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(location, viewListener);
            }
        });
    }

    /**
     * Failure and closing come back through viewListener like the UIView screens.
     */
    public static void showWebView(final String url) {
        Log.Print("showWebView: " + url);
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                CommonWebView.show(url, viewListener);
            }
        });
    }

    public static void CloseWebView() {
        Log.Print("closeWebView");
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Closes whatever CommonWebView instance the SDK currently holds.
                CommonWebView webView = CommonWebView.getInstance();
                webView.close();
            }
        });
    }

    /**
     * Only writes a log line. The flag changes nothing.
     */
    public static void enableVirtualAD(boolean enable) {
        Log.Print("enableVirtualAD: " + enable);
    }

    /**
     * Only writes a log line.
     */
    public static void dismissVirtualAD() {
        Log.Print("dismissVirtualAD");
    }

    /**
     * Runs synchronously and returns the ID Push assigns, which Unity can later pass to
     * cancelLocalNotification. The badge flag is always added. An empty accessUrl adds no deeplink
     * entry, while a null one throws at isEmpty.
     */
    public static int setLocalNotification(int time, String ticker, int iconType, boolean useBadge, String accessUrl) {
        Map<String, Object> extraData = new HashMap<String, Object>();
        extraData.put("badge", useBadge);
        if (!accessUrl.isEmpty()) {
            extraData.put("deeplink", accessUrl);
        }

        return Push.setLocalNotification(time, ticker, iconType, "", extraData);
    }

    /**
     * Cancels only the notification with this ID.
     */
    public static void cancelLocalNotification(final int pushID) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Push.cancelLocalNotification(pushID);
            }
        });
    }

    public static void cancelAllLocalNotifications() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Cancels the notifications Push scheduled that have not shown yet; then, through
                // Android's NotificationManager, every notification this app has shown is removed,
                // including ones not created through Push.
                Push.cancelAllLocalNotifications();
                // nm.cancelAll runs only when the service lookup returns a manager.
                NotificationManager nm = (NotificationManager)UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.NOTIFICATION_SERVICE);
                if (nm != null)
                    nm.cancelAll();
            }
        });
    }

    /**
     * Any exception from the session lookup yields an empty string. Otherwise the SDK value is
     * returned unchanged.
     */
    public static String getCountryCode()
    {
        String country = "";
        try {
            country = Session.getInstance().getCountryCode();
        } catch (Exception e) {
            return "";
        }
        return country;
    }

    /**
     * Exceptions are logged and turned into an empty string. Otherwise the SDK value is returned
     * as is.
     */
    public static String getPlayerId()
    {
        try {
            return Session.getInstance().getPlayerID();
        } catch (Exception e) {
            Log.PrintStackTrace(e);
        }
        return "";
    }

    public static void resetSession()
    {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.Print("resetSession");
                // This local variable shadows the static field. The static session is not cleared,
                // so setZone still returns early after a reset.
                Session session = Session.getInstance();
                if(session != null)
                    session.resetSession();
            }
        });
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwarded only after setZone has created the session. Earlier results are ignored.
        if (session != null)
            session.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Has no session counterpart and does nothing.
     */
    public static void onRestart()
    {
    }

    /**
     * Forwarded only once the session exists.
     */
    public static void onResume()
    {
        if (session != null)
            session.onResume();
    }

    /**
     * Forwarded only once the session exists.
     */
    public static void onPause()
    {
        if (session != null)
            session.onPause();
    }

    /**
     * Forwarded only once the session exists.
     */
    public static void onStop()
    {
        if (session != null)
            session.onStop();
    }

    /**
     * Forwarded only once the session exists. The static field is not cleared afterwards.
     */
    public static void onDestroy()
    {
        if (session != null)
            session.onDestroy();
    }

    /**
     * Forwarded only once the session exists.
     */
    public static void onNewIntent(Intent intent)
    {
        if (session != null)
            session.onNewIntent(intent);
    }

    /**
     * A plain substring test on the package name. Any package containing "ffightgm" anywhere gives
     * true.
     */
    public static boolean isBuildCN()
    {
        String packageName = UnityPlayer.currentActivity.getPackageName();
        return packageName.contains("ffightgm") ? true : false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    public static void pauthGetUser(String phoneNumber) {
        // The mapping to Unity is isExist true → "0" and isExist false → "1". Any nonzero result
        // code sends OnPAuthGetUserFail with no code.
        final String number = phoneNumber;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.Print("PAuth_GetUser: " + number);
                HashMap<String, Object> params = new HashMap<>();
                params.put("phoneNumber", number);

                Request request = new Request();
                // Each PAuth call sets its own action number. The same number always goes with the
                // same parameter keys.
                request.action = ChinaPAuth.GET_USER;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            // Unboxes the SDK's value as a boolean. A missing or non-boolean
                            // isExist throws inside this callback.
                            boolean isExist = (boolean)response.resultData.get("isExist");
                            if (isExist == true) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthGetUser", "0");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthGetUser", "1");
                            }
                            Log.Print("PAuth_GetUser: isExist " + isExist);
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthGetUserFail", "");
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * Sends the phone number with an authorization code. Failure passes the SDK result code to
     * Unity.
     */
    public static void PAuth_Join(String phoneNumber, String authCode) {
        final String number = phoneNumber;
        final String code = authCode;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("phoneNumber", number);
                params.put("authorizationCode", code);

                Request request = new Request();
                request.action = ChinaPAuth.JOIN;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthJoin", "");
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthJoinFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * Same keys as PAuth_Join, plus a fixed requestType of 1.
     */
    public static void PAuth_SignIn(String phoneNumber, String authCode) {
        final String number = phoneNumber;
        final String code = authCode;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("phoneNumber", number);
                params.put("authorizationCode", code);
                params.put("requestType", 1);

                Request request = new Request();
                request.action = ChinaPAuth.SIGN_IN;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSignIn", "");
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSignInFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * On success, Unity receives refreshInterval from the response as a decimal string. The cast
     * requires the SDK to return it as an integer.
     */
    public static void PAuth_SendSMS(int smsType, String phoneNumber) {
        final String number = phoneNumber;
        final int type = smsType;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("phoneNumber", number);
                params.put("smsType", type);

                Request request = new Request();
                request.action = ChinaPAuth.SEND_SMS;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            int refreshInterval = (int)response.resultData.get("refreshInterval");
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSendSMS", Integer.toString(refreshInterval));
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSendSMSFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * The phone number and code go under the keys phoneNumber and code. On success, Unity receives
     * the response's authorizationCode string unchanged.
     */
    public static void PAuth_VerifySMS(String phoneNumber, String code) {
        final String number = phoneNumber;
        final String smsCode = code;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("phoneNumber", number);
                params.put("code", smsCode);

                Request request = new Request();
                request.action = ChinaPAuth.VERIFY_SMS;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            String authorizationCode = (String)response.resultData.get("authorizationCode");
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthVerifySMS", authorizationCode);
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthVerifySMSFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * On success, Unity receives the address it sent, not data from the response.
     */
    public static void PAuth_SendEMail(int mailType, String emailAddress) {
        final String mail = emailAddress;
        final int type = mailType;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mailAddress", mail);
                params.put("mailType", type);

                Request request = new Request();
                request.action = ChinaPAuth.SEND_EMAIL;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSendEmail", mail);
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSendEmailFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * The authorization code is read only when the status is exactly "DONE". Otherwise it is sent
     * as an empty string, for example {"authorizationStatus":"DONE","authorizationCode":"abc"}
     * versus a status other than "DONE" with "". A null status throws at equals.
     */
    public static void PAuth_GetEmailStatus(String emailAddress) {
        final String mail = emailAddress;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("mailAddress", mail);

                Request request = new Request();
                request.action = ChinaPAuth.GET_EMAIL_STATUS;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            JSONObject obj = new JSONObject();
                            try
                            {
                                String status = (String)response.resultData.get("authorizationStatus");
                                String code = "";
                                if(status.equals("DONE"))
                                {
                                    code = (String)response.resultData.get("authorizationCode");
                                }
                                obj.put("authorizationStatus", status);
                                obj.put("authorizationCode", code);

                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthGetEmailStatus", obj.toString());
                            }
                            catch (JSONException e){e.printStackTrace();}
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthGetEmailStatusFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * Sends no params. The request's action and callback are the only fields set.
     */
    public static void PAuth_GetProfile() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Request request = new Request();
                request.action = ChinaPAuth.GET_PROFILE;
                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            JSONObject obj = new JSONObject();

                            try
                            {
                                Object hasPassword = response.resultData.get("hasPassword");
                                Object mailAddress = response.resultData.get("mailAddress");
                                Object phoneNumber = response.resultData.get("phoneNumber");
                                // Values are copied as plain Objects. When a value is null,
                                // JSONObject.put removes that key, so Unity's JSON then lacks it.
                                obj.put("hasPassword", hasPassword);
                                obj.put("mailAddress", mailAddress);
                                obj.put("phoneNumber", phoneNumber);

                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthGetProfile", obj.toString());
                            }
                            catch (JSONException e){e.printStackTrace();}
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthGetProfileFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * All four values are sent under their own keys, whatever Unity passes, including empty
     * strings.
     */
    public static void PAuth_SetProfile(int authorizationType, String authorizationCode, String newPhoneNumber, String newAuthorizationCode) {
        final int type = authorizationType;
        final String code = authorizationCode;
        final String number = newPhoneNumber;
        final String newCode = newAuthorizationCode;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("authorizationType", type);
                params.put("authorizationCode", code);
                params.put("newPhoneNumber", number);
                params.put("newAuthorizationCode", newCode);

                Request request = new Request();
                request.action = ChinaPAuth.SET_PROFILE;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSetProfile", "");
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSetProfileFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * Sends the SMS code for a profile change: action 34 with PAuth_SendSMS's keys. Shares both
     * Unity callbacks with PAuth_SetProfile, so the receiver cannot tell which call replied.
     */
    public static void PAuth_SetProfile_SMSType(int smsType, String phoneNumber) {
        final int type = smsType;
        final String number = phoneNumber;

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("smsType", type);
                params.put("phoneNumber", number);

                Request request = new Request();
                request.action = ChinaPAuth.SEND_SMS;
                request.params = params;

                request.callback = new Callback() {
                    @Override
                    public void onReceived(Response response) {
                        if (response.resultCode == 0) {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSetProfile", "");
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnPAuthSetProfileFail", Integer.toString(response.resultCode));
                        }
                    }
                };

                ChinaPAuth.execute(request);
            }
        });
    }

    /**
     * The channel code is turned into a name by getChannel, so unknown codes check "QQ". On
     * success, Unity receives authState as a decimal string.
     */
    public static void CheckAuthentication(int channelCode) {
        final int code = channelCode;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ChinaRNAuth.checkAuthentication(getChannel(code), new ChinaRNAuth.CheckAuthenticationListener() {
                    @Override
                    public void onCheck(com.quarotia.Result result, int authState) {
                        if (result.isSuccess()) {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnCheckAuthentication", Integer.toString(authState));
                        } else {
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnCheckAuthenticationFail", "");
                        }
                    }
                });
            }
        });
    }

    /**
     * Unknown codes show the "QQ" flow through getChannel. Success and failure each send an empty
     * payload.
     */
    public static void ShowAuthentication(int channelCode) {
        final int code = channelCode;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ChinaRNAuth.show(getChannel(code), new ChinaRNAuth.ShowAuthenticationListener() {
                    @Override
                    public void onShow(Result _result) {
                        if (_result.isSuccess()) {
                            Log.Print("ShowAuthentication Success");
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnShowAuthentication", "");
                        } else {
                            Log.Print("ShowAuthentication Fail");
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnShowAuthenticationFail", "");
                        }
                    }
                });
            }
        });
    }

}
