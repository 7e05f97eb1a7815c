/*
 * Drives the static bridge UnityPluginZalvovanS as Unity would call it, under Robolectric and
 * against a local PlatformServer, and checks each job by the messages it posts into
 * UnityPlayer.messages. start() gives every test a fresh server, game activity and session, and
 * resets the static message list and the read cursor taken together. heard, next and arg read that
 * shared list. next consumes replies in order from taken, so late answers from other threads or
 * earlier tests are stepped over. Flow helpers such as signIn, connectQQ, phoneSignIn, select and
 * back pair one bridge call with the reply it must produce, so each test reads as a chain of calls
 * and expected messages.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import com.quarotia.Configuration;
import com.quarotia.Session;
import com.quarotia.SessionTest;
import com.unity3d.player.UnityPlayer;
import com.zalvovan.ffightgm.R;
import com.zalvovan.ffightgm.wxapi.WXEntryActivity;
import com.zalvovan.host.ExampleHost;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import platform.LogPaths;
import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of UnityPluginZalvovanS as Unity calls them, heard back through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginZalvovanSTest {
    /**
     * Prefix of every recorded message, which has the form TO + name + "(" + argument + ")"; next
     * matches on TO + name + "(" and strips TO from what it returns.
     */
    static final String TO = "Plugin Callback Object.";
    /**
     * Started anew in start(); tests read its sessionPaths (players, smsCodes) to learn what the
     * server issued.
     */
    PlatformServer server;
    /**
     * The game's activity; connectQQ and the cafe test take the activities it started from its
     * shadow.
     */
    ActivityController<SRNativeActivity> game;

    @Before
    public void start() throws Exception {
        server = PlatformServer.start();
        // Points the SDK at the server just started, before the activity and session are built.
        Configuration.setGMC2Url(server.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // Robolectric's device has no ANDROID_ID, so one is written before the activity and
        // session read it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // setup() takes the activity through create, start and resume.
        game = Robolectric.buildActivity(SRNativeActivity.class).setup();
        UnityPluginZalvovanS.setZone("dev");
        // With n of 0 the condition holds at once; heard(0) is called after bridge calls that post
        // work, before the test looks at the outcome.
        heard(0);
        // The session outlives a test: it takes this test's activity and forgets the last player.
        Session.createSession(game.get());
        UnityPluginZalvovanS.resetSession();
        heard(0);
        // taken indexes into messages, so both are reset together: a taken left past the end of
        // the cleared list would make next skip every new reply.
        UnityPlayer.messages.clear();
        taken = 0;
    }

    /** Idles the main looper until Unity has heard n messages (other threads answer too). */
    static List<String> heard(int n) throws InterruptedException {
        // Returns a copy, because other threads keep appending to the live list.
        ExampleHost.await(() -> UnityPlayer.messages.size() >= n);
        return new ArrayList<String>(UnityPlayer.messages);
    }

    /**
     * The next message of these names since the last one taken (listeners of earlier tests may
     * speak in between), waiting for it.
     */
    static String next(String... names) throws InterruptedException {
        // A one-element array lets the lambda hand its find back out, since captured locals must
        // be effectively final.
        String[] found = new String[1];
        ExampleHost.await(() -> {
            List<String> messages = new ArrayList<String>(UnityPlayer.messages);
            // The scan starts at taken and stops at the first message, at or after it, whose
            // prefix matches any of the names.
            for (int m = taken; m < messages.size() && found[0] == null; m++)
                for (String name : names)
                    if (messages.get(m).startsWith(TO + name + "(")) {
                        // Moves the cursor just past the match. With messages [A, OnSignIn(p), B]
                        // and taken 0, next("OnSignIn") returns "OnSignIn(p)" and leaves taken at
                        // 2, so A is never read again.
                        taken = m + 1;
                        found[0] = messages.get(m).substring(TO.length());
                    }
            return found[0] != null;
        });
        // found stays null only when await gave up without a match; the error lists the wanted
        // names and the whole message list.
        if (found[0] == null)
            throw new AssertionError("no " + List.of(names) + " in " + UnityPlayer.messages);
        return found[0];
    }

    /**
     * Static because the static next reads and moves it; start() sets it back to 0.
     */
    static int taken;

    /**
     * Text between the first '(' and the final character, which is taken to be ')':
     * "OnPAuthVerifySMS(abc)" gives "abc".
     */
    static String arg(String message) {
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }

    String signIn() throws Exception {
        UnityPluginZalvovanS.signIn();
        String reply = next("OnSignIn", "OnSignInFailed");
        // A failed sign-in fails the test here, because the reply must equal OnSignIn with the
        // player id the bridge now reports.
        assertEquals("OnSignIn(" + UnityPluginZalvovanS.getPlayerId() + ")", reply);
        return UnityPluginZalvovanS.getPlayerId();
    }

    /** connectToChannel(4): QQ's sign-in answers for the account; the linking outcome. */
    String connectQQ(String account) throws Exception {
        UnityPluginZalvovanS.connectToChannel(4);
        // Lets the QQ login activity start before its request is read from the shadow.
        heard(0);
        ShadowActivity.IntentForResult login = shadowOf(game.get()).getNextStartedActivityForResult();
        // Feeds the answer back through the activity's onActivityResult with QQ's own request
        // intent; the "account" extra picks the QQ account the server answers for.
        shadowOf(game.get()).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("account", account));
        return next("OnConnectToChannel", "OnConnectToChannelFailed");
    }

    /** The phone account signs in through the PAuth calls; the replies. */
    List<String> phoneSignIn(String phone) throws Exception {
        // The verify reply is left out of the returned list, because its authorization code
        // varies; that code feeds Join and SignIn.
        List<String> replies = new ArrayList<String>();
        UnityPluginZalvovanS.pauthGetUser(phone);
        replies.add(next("OnPAuthGetUser", "OnPAuthGetUserFail"));
        UnityPluginZalvovanS.PAuth_SendSMS(1, phone);
        replies.add(next("OnPAuthSendSMS", "OnPAuthSendSMSFail"));
        // The SMS code the server recorded for this phone number.
        UnityPluginZalvovanS.PAuth_VerifySMS(phone, server.sessionPaths.smsCodes.get(phone));
        String authorizationCode = arg(next("OnPAuthVerifySMS", "OnPAuthVerifySMSFail"));
        UnityPluginZalvovanS.PAuth_Join(phone, authorizationCode);
        replies.add(next("OnPAuthJoin", "OnPAuthJoinFail"));
        UnityPluginZalvovanS.PAuth_SignIn(phone, authorizationCode);
        replies.add(next("OnPAuthSignIn", "OnPAuthSignInFail"));
        return replies;
    }

    /**
     * Tests pass 1 after a 327683 reply and 2 after a 327682 one; both answer with the id of the
     * player the session ends up on.
     */
    String select(int type) throws Exception {
        UnityPluginZalvovanS.selectChannelConnectOption(type);
        return next("OnSelectChannelConnectOption", "OnSelectChannelConnectOptionFailed");
    }

    void back(String message) throws Exception {
        ShadowDialog.getLatestDialog().onBackPressed();
        // The name to wait for is the text before the first '(': for "OnViewOpened(1)" it is
        // "OnViewOpened".
        assertEquals(message, next(message.substring(0, message.indexOf('('))));
    }

    @Test
    public void sessionStart() {
        UnityPluginZalvovanS.setLanguage("zh_cn");
        // Runs the work setLanguage posted before the configuration is read.
        shadowOf(Looper.getMainLooper()).idle();
        // "dev" comes from start()'s setZone.
        assertEquals("dev", Configuration.getZone());
        assertTrue(Configuration.getUseLog() && com.cynovia.common.Log.debug);
        assertEquals(Configuration.Language.SIMPLIFIED_CHINESE.toString(), Configuration.getLanguage().toString());
        assertTrue(UnityPluginZalvovanS.isBuildCN());
    }

    @Test
    public void signInGettersAndReset() throws Exception {
        String player = signIn();
        assertEquals(server.sessionPaths.players.get(player).gameToken, UnityPluginZalvovanS.getGameToken());
        assertEquals(java.util.Locale.getDefault().getCountry(), UnityPluginZalvovanS.getCountryCode());
        UnityPluginZalvovanS.resetSession();
        heard(0);
        assertNull(UnityPluginZalvovanS.getPlayerId());
        // A different id on the next sign-in shows that resetSession dropped the last player.
        assertNotEquals(player, signIn());
    }

    @Test
    public void qqLinkingOutcomesAndChannelSignIn() throws Exception {
        String first = signIn();
        // First link of the account "qq-bridge": the reply offers options, and select(1) links it
        // to this player.
        assertEquals("OnConnectToChannelFailed({\"result\":327683})", connectQQ("qq-bridge"));
        assertEquals("OnSelectChannelConnectOption(" + first + ")", select(1));
        assertFalse(UnityPluginZalvovanS.getChannelId(4).isEmpty());
        // The channel is now connected, so signing in again also signs channel 4 in.
        signIn();
        assertEquals("OnChannelSignIn(4)", next("OnChannelSignIn", "OnChannelSignInFailed"));

        UnityPluginZalvovanS.resetSession();
        heard(0);
        signIn();
        // A new player meets the same QQ account, which the reply now places on the first player.
        assertEquals("OnConnectToChannelFailed({\"result\":327682,\"channel\":4,\"playerId\":\"" + first + "\"})",
                connectQQ("qq-bridge"));
        // Option 2 answers with the first player's id, so the session moves to the first player.
        assertEquals("OnSelectChannelConnectOption(" + first + ")", select(2));
        UnityPluginZalvovanS.disconnectFromChannel(4);
        assertEquals("OnDisconnectFromChannel()", next("OnDisconnectFromChannel", "OnDisconnectFromChannelFailed"));
    }

    @Test
    public void channelProfileAndWeChatInstalled() throws Exception {
        String player = signIn();
        // The link outcome is not checked; the connection is only needed for the profile request.
        connectQQ("qq-profile");
        UnityPluginZalvovanS.requestChannelProfile(4);
        // The profile of channel 4 arrives under this message name.
        JSONObject profile = new JSONObject(arg(next("OnRequestFacebookProfile")));
        assertEquals(player, profile.getString("playerID"));
        assertEquals(UnityPluginZalvovanS.getChannelId(4), profile.getString("channelID"));
        // The server names a QQ user by the first six characters of the channel id.
        assertEquals("QQ user " + profile.getString("channelID").substring(0, 6), profile.getString("name"));
        UnityPluginZalvovanS.checkInstalled(5);
        // Before installWeChat, channel 5 answers "fail"; after it, the answer carries an empty
        // argument.
        assertEquals("OnCheckInstalled(fail)", next("OnCheckInstalled"));
        ExampleHost.installWeChat();
        UnityPluginZalvovanS.checkInstalled(5);
        assertEquals("OnCheckInstalled()", next("OnCheckInstalled"));
    }

    @Test
    public void phoneAccountThroughPAuthAndLinking() throws Exception {
        String player = signIn();
        String phone = "86-13900000121";
        assertEquals(List.of("OnPAuthGetUser(1)", "OnPAuthSendSMS(60)", "OnPAuthJoin()", "OnPAuthSignIn()"), phoneSignIn(phone));
        UnityPluginZalvovanS.PAuth_GetProfile();
        assertEquals("OnPAuthGetProfile({\"hasPassword\":false,\"phoneNumber\":\"" + phone + "\"})",
                next("OnPAuthGetProfile", "OnPAuthGetProfileFail"));
        UnityPluginZalvovanS.PAuth_SendEMail(1, "p121@mail.example");
        assertEquals("OnPAuthSendEmail(p121@mail.example)", next("OnPAuthSendEmail", "OnPAuthSendEmailFail"));
        UnityPluginZalvovanS.PAuth_GetEmailStatus("p121@mail.example");
        // Status stays WAIT with an empty code, because the email is never followed.
        assertEquals("OnPAuthGetEmailStatus({\"authorizationStatus\":\"WAIT\",\"authorizationCode\":\"\"})",
                next("OnPAuthGetEmailStatus", "OnPAuthGetEmailStatusFail"));
        UnityPluginZalvovanS.PAuth_SetProfile_SMSType(2, phone);
        assertEquals("OnPAuthSetProfile()", next("OnPAuthSetProfile", "OnPAuthSetProfileFail"));
        UnityPluginZalvovanS.PAuth_SetProfile_SMSType(2, "");
        // An empty phone number is refused with this code.
        assertEquals("OnPAuthSetProfileFail(-1934033)", next("OnPAuthSetProfile", "OnPAuthSetProfileFail"));

        // With a phone account already signed in through PAuth, no login screen opens: the reply
        // comes straight away.
        UnityPluginZalvovanS.connectToChannel(8);
        assertEquals("OnConnectToChannelFailed({\"result\":327683})", next("OnConnectToChannel", "OnConnectToChannelFailed"));
        assertEquals("OnSelectChannelConnectOption(" + player + ")", select(1));
    }

    /** connectToChannel(8) without a phone account opens the login screen; the player backs out, joins, signs in. */
    @Test
    public void phoneAccountThroughTheLoginScreen() throws Exception {
        String player = signIn();
        UnityPluginZalvovanS.connectToChannel(8);
        ExampleHost.idle();
        // Backing out of the login dialog gives 131073, the code ChannelsTest gets for a cancelled
        // QQ login.
        back("OnConnectToChannelFailed({\"result\":131073})");
        UnityPluginZalvovanS.connectToChannel(8);
        // "join" creates the phone account, so the reply offers options as for a new link.
        SessionTest.login("13900000123", "join");
        assertEquals("OnConnectToChannelFailed({\"result\":327683})", next("OnConnectToChannel", "OnConnectToChannelFailed"));
        assertEquals("OnSelectChannelConnectOption(" + player + ")", select(1));

        UnityPluginZalvovanS.resetSession();
        heard(0);
        signIn();
        UnityPluginZalvovanS.connectToChannel(8);
        // The same phone signs in on a new player and is found on the first one, whose id the
        // reply carries.
        SessionTest.login("13900000123", "signin_phone");
        assertEquals("OnConnectToChannelFailed({\"result\":327682,\"channel\":8,\"playerId\":\"" + player + "\"})",
                next("OnConnectToChannel", "OnConnectToChannelFailed"));
    }

    @Test
    public void realNameCheckAndShow() throws Exception {
        signIn();
        // Real-name checks on channel 8 need the phone account signed in and linked to the player
        // first.
        phoneSignIn("86-13900000122");
        UnityPluginZalvovanS.connectToChannel(8);
        next("OnConnectToChannelFailed");
        select(1);
        UnityPluginZalvovanS.CheckAuthentication(8);
        assertEquals("OnCheckAuthentication(0)", next("OnCheckAuthentication", "OnCheckAuthenticationFail"));
        UnityPluginZalvovanS.ShowAuthentication(8);
        heard(0);
        back("OnShowAuthenticationFail()");
    }

    @Test
    public void viewsOpenAndClose() throws Exception {
        signIn();
        // Six views; the fifth and sixth are the terms of service named in the loop's comment.
        List<Runnable> shows = List.of(UnityPluginZalvovanS::showCSView, UnityPluginZalvovanS::showGuideView,
                UnityPluginZalvovanS::showCouponView, () -> UnityPluginZalvovanS.showPromotionView(40),
                UnityPluginZalvovanS::showTermsOfServiceView, UnityPluginZalvovanS::showTermsOfServiceLocationView);
        for (int i = 0; i < shows.size(); i++) {
            shows.get(i).run();
            heard(0);
            // Back on the terms of service (the last two) answers as their cancel button does.
            back(i < 4 ? "OnViewOpened(1)" : "OnViewOpened(0)");
        }
        // An unknown view id opens no dialog and answers OnViewOpened(0) at once.
        UnityPluginZalvovanS.showUIView(999);
        assertEquals("OnViewOpened(0)", next("OnViewOpened"));
    }

    @Test
    public void webViewOpensAndCloses() throws Exception {
        signIn();
        UnityPluginZalvovanS.showWebView(server.url() + "/page");
        heard(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ExampleHost.webView finds the WebView inside the dialog's window.
        assertEquals(server.url() + "/page", shadowOf(ExampleHost.webView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
        UnityPluginZalvovanS.CloseWebView();
        // Closing the web view dismisses its dialog and answers as a closed view.
        assertEquals("OnViewOpened(1)", next("OnViewOpened"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cafeOpensThePluginsWebViewActivityWithItsTitle() throws Exception {
        // Needs no sign-in: the page opens as an activity, not a dialog.
        UnityPluginZalvovanS.showCafe(server.url() + "/cafe", "", "Cafe");
        heard(0);
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        // Built from the started intent, so the title and URL reach the page through its extras.
        UnityPluginWebViewActivity page = Robolectric.buildActivity(UnityPluginWebViewActivity.class, started).setup().get();
        assertEquals("Cafe", ((TextView) page.findViewById(R.id.seed9_webview_title)).getText().toString());
        WebView web = page.findViewById(R.id.seed9_webview_webview);
        assertEquals(server.url() + "/cafe", shadowOf(web).getLastLoadedUrl());

        // A page without history hides the back button; close ends the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + "/cafe");
        assertEquals(View.GONE, page.findViewById(R.id.seed9_webview_backpressed).getVisibility());
        // Once the page has finished, the progress bar is hidden too.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.seed9_webview_progressbar).getVisibility());
        page.findViewById(R.id.seed9_webview_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void gameLogAndCommonLogElements() throws Exception {
        UnityPluginZalvovanS.setCommonLogEventListener();
        // The elements sent during sign-in may come before OnSignIn, which signIn's next steps
        // past; rewinding taken to the mark lets them be found.
        int mark = taken;
        String player = signIn();
        taken = mark;
        // The sign-in updates the elements: the listener sends them.
        assertEquals(player, new JSONObject(arg(next("OnGetCommonLogElements"))).getString("I_PID"));
        UnityPluginZalvovanS.getCommonLogElements();
        JSONObject elements = new JSONObject(arg(next("OnGetCommonLogElements")));
        assertEquals(com.quarotia.core.SessionImpl.getInstance().getDeviceKey(), elements.getString("I_DeviceKey"));
        // The log is checked where the server stored it; the await scans a copy of LogPaths.logs,
        // which another thread fills.
        UnityPluginZalvovanS.sendLog(101, 1, "7", "{\"stage\":3}");
        String[] sent = new String[1];
        ExampleHost.await(() -> {
            for (JSONObject log : new ArrayList<JSONObject>(LogPaths.logs))
                if (log.toString().contains("\"I_LogId\":101"))
                    sent[0] = log.toString();
            return sent[0] != null;
        });
        // The log text is the failure message, so a failed check shows what was sent.
        assertTrue(sent[0], sent[0].contains("\"stage\":3") && sent[0].contains(player));
    }

    @Test
    public void pushAndLocalNotifications() throws Exception {
        String player = signIn();
        UnityPluginZalvovanS.setUsePushNotification(true);
        // Setting the flag answers with the same message as reading it.
        assertEquals("OnGetUsePushNotification(1)", next("OnGetUsePushNotification"));
        UnityPluginZalvovanS.getUsePushNotification();
        assertEquals("OnGetUsePushNotification(1)", next("OnGetUsePushNotification"));
        Context context = RuntimeEnvironment.getApplication();
        // With pushes on, the player id is stored as the push account; turning them off removes
        // it.
        assertEquals(player, context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE).getString("account", null));
        int id = UnityPluginZalvovanS.setLocalNotification(60, "ticker", 0, false, "");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The returned id is positive and an alarm is scheduled; cancelling by that id removes it.
        assertTrue(id > 0 && shadowOf(alarms).getNextScheduledAlarm() != null);
        UnityPluginZalvovanS.cancelLocalNotification(id);
        heard(0);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        UnityPluginZalvovanS.setLocalNotification(60, "ticker", 0, false, "");
        UnityPluginZalvovanS.setLocalNotification(120, "ticker", 0, false, "");
        // Clears both alarms set just above.
        UnityPluginZalvovanS.cancelAllLocalNotifications();
        heard(0);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        UnityPluginZalvovanS.setUsePushNotification(false);
        assertEquals("OnGetUsePushNotification(0)", next("OnGetUsePushNotification"));
        assertNull(context.getSharedPreferences("XGPushManager", Context.MODE_PRIVATE).getString("account", null));
    }

    /** QQ's login result comes through onActivityResult (above); WeChat's deep link through onNewIntent. */
    @Test
    public void weChatAnswerReachesThePluginThroughTheActivitysNewIntent() throws Exception {
        signIn();
        ExampleHost.installWeChat();
        // Unity's CallStatic (JNI) reaches the bridge's private authenticate too.
        Method authenticate = UnityPluginZalvovanS.class.getDeclaredMethod("authenticate", int.class);
        authenticate.setAccessible(true);
        authenticate.invoke(null, 5);
        heard(0);

        // ExampleHost.weChatAnswers starts WXEntryActivity; building it starts the deep link
        // delivered to the game with newIntent.
        assertTrue(ExampleHost.weChatAnswers(game.get(), 0, "wechat-bridge"));
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(application).getNextStartedActivity()).setup();
        Intent deepLink = shadowOf(application).getNextStartedActivity();
        game.newIntent(deepLink);
        // The two answers come in either order.
        assertEquals("OnAuthenticate()", next("OnAuthenticate", "OnAuthenticateFail"));
        // Checked in the whole list rather than with next, so it passes whether the link came
        // before or after OnAuthenticate.
        assertTrue(heard(0).contains(TO + "OnDeepLink(" + deepLink.getDataString() + ")"));
    }
}
