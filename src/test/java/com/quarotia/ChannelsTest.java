/*
 * Exercises the QQ and WeChat channel classes through the SDK API, with the session created on the
 * game activity and signed in against a fresh PlatformServer before every test. qqLogin feeds QQ's
 * answer to Session.onActivityResult. weChatLogin and weChatAnswers make WeChat's reply run
 * through WXEntryActivity, whose deep link must resolve to SRNativeActivity before it goes to
 * Session.onNewIntent. Results are collected through callback lists and read with
 * SessionTest.await. connectOutcomes reuses one login callable to check a new link, a load onto an
 * earlier player, and the channel sign-in that follows.
 */
package com.quarotia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.tauth.Tencent;
import com.zalvovan.ffightgm.wxapi.WXEntryActivity;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QQ and WeChat channels through the SDK's API, as the game's activity hands them on. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    private SRNativeActivity activity;

    @Before
    public void signIn() throws Exception {
        // A new server for each test, set before the activity and session are made.
        Configuration.setGMC2Url(PlatformServer.start().url());
        activity = Robolectric.buildActivity(SRNativeActivity.class).setup().get();
        // The device's id, which the session's plug-ins read once (Robolectric's device has none).
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertTrue(Session.createSession(activity));
        // Drops any player kept from an earlier test, so each test signs in a fresh one.
        Session.getInstance().resetSession();
        assertTrue(SessionTest.signIn().isSuccess());
    }

    /** QQ.authenticate; the user answers QQ's sign-in (as this QQ account), and the game's activity hands the result to the session. */
    private Result qqLogin(int answer, String account) throws Exception {
        List<Result> replies = new ArrayList<Result>();
        QQ.authenticate(replies::add);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The started activity must carry Tencent's login action.
        assertEquals(Tencent.ACTION_LOGIN, login.intent.getAction());
        // Hands the result over with QQ's own request code, as the game activity does.
        Session.getInstance().onActivityResult(login.requestCode, answer, new Intent().putExtra("account", account));
        return SessionTest.await(replies);
    }

    /** WeChat.authenticate sends WeChat's app the sign-in request, which WeChat answers. */
    private Result weChatLogin(int errCode, String code) throws Exception {
        // Installed first; otherwise authenticate answers 196611 at once, as
        // weChatAnswerToNoRequestIsIgnored shows.
        com.zalvovan.host.ExampleHost.installWeChat();
        List<Result> replies = new ArrayList<Result>();
        WeChat.authenticate(replies::add);
        weChatAnswers(errCode, code);
        return SessionTest.await(replies);
    }

    /**
     * WeChat answers as it does, through WXEntryActivity, whose deep link lands on the game's
     * activity and goes on to the session.
     */
    private void weChatAnswers(int errCode, String code) {
        assertTrue(com.zalvovan.host.ExampleHost.weChatAnswers(activity, errCode, code));
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(application).getNextStartedActivity()).setup();

        Intent deepLink = shadowOf(application).getNextStartedActivity();
        // The deep link's scheme, host and path, with the query dropped.
        assertEquals("nmffightgm://wechat/resp/auth", deepLink.getData().toString().replaceAll("\\?.*", ""));
        // The manifest must route the link to the game activity, which hands it on to the session.
        assertEquals(SRNativeActivity.class.getName(), application.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);
        Session.getInstance().onNewIntent(deepLink);
    }

    @Test
    public void qqLoginCancelled() throws Exception {
        assertEquals(131073, qqLogin(Activity.RESULT_CANCELED, null).getCode());
        // The cancelled login leaves QQ without a valid session, so the profile request is refused
        // with 196609.
        assertFalse(QQ.getTencent().isSessionValid());
        List<Result> replies = new ArrayList<Result>();
        QQ.requestMyProfile((result, profile) -> replies.add(result));
        assertEquals(196609, SessionTest.await(replies).getCode());
    }

    @Test
    public void weChatAuthenticateThroughWXEntryActivityAndProfile() throws Exception {
        assertTrue(weChatLogin(0, "wechat-profile").isSuccess());

        List<WeChat.WeChatProfile> profiles = new ArrayList<WeChat.WeChatProfile>();
        WeChat.requestMyProfile((result, profile) -> profiles.add(profile));
        WeChat.WeChatProfile profile = SessionTest.await(profiles);
        assertEquals(Session.getInstance().getPlayerID(), profile.getPlayerID());
        assertEquals(profile.getOpenID(), profile.getUserInfo().getString("openid"));
        // The server builds the avatar URL from the open id.
        assertEquals("https://wechat.example/avatar/" + profile.getOpenID(), profile.getUserInfo().getString("headimgurl"));
    }

    /** WeChat is not installed: the SDK answers; an answer to no request of the app's signs nobody in. */
    @Test
    public void weChatAnswerToNoRequestIsIgnored() throws Exception {
        // No installWeChat in this test, so WeChat counts as not installed.
        assertFalse(WeChat.getWxapi().isWXAppInstalled());
        List<Result> replies = new ArrayList<Result>();
        WeChat.authenticate(replies::add);
        assertEquals(196611, SessionTest.await(replies).getCode());
        replies.clear();
        weChatAnswers(0, "wechat-unasked");
        com.zalvovan.host.ExampleHost.idle();
        // The unasked answer still arrives, but nothing calls back, because no request of the app
        // is pending.
        assertTrue(replies.isEmpty());
        WeChat.requestMyProfile((result, profile) -> replies.add(result));
        // No one signed in, so the profile request gets the same 196609 as after a cancelled QQ
        // login.
        assertEquals(196609, SessionTest.await(replies).getCode());
    }

    @Test
    public void weChatErrorAnswer() throws Exception {
        // An error code of -4 passes through as the result code, while -2 becomes 131073, the code
        // for a cancelled QQ login.
        assertEquals(-4, weChatLogin(-4, null).getCode());
        assertEquals(131073, weChatLogin(-2, null).getCode());
    }

    @Test
    public void weChatConnectOutcomes() throws Exception {
        connectOutcomes(WeChat.CHANNEL_NAME, () -> weChatLogin(0, "wechat-connect"));
    }

    /** A new channel ID (Create), the player's own ID (connected), another player's ID (Load). */
    @SuppressWarnings("unchecked")
    private void connectOutcomes(String channel, Callable<Result> login) throws Exception {
        assertTrue(login.call().isSuccess());
        String first = Session.getInstance().getPlayerID();
        Object[] reply = SessionTest.connect(channel);
        // A channel id new to the server: the first option offered is Create.
        assertEquals(327683, ((Result) reply[0]).getCode());
        Session.ChannelConnectOption create = ((List<Session.ChannelConnectOption>) reply[1]).get(0);
        assertEquals(Session.ChannelConnectOptionType.CreateChannelConnection, create.getType());
        assertTrue(SessionTest.select(create).isSuccess());
        // Once created, connecting again succeeds without options.
        assertTrue(((Result) SessionTest.connect(channel)[0]).isSuccess());

        Session.getInstance().resetSession();
        assertTrue(SessionTest.signIn().isSuccess());
        assertTrue(login.call().isSuccess());
        reply = SessionTest.connect(channel);
        // The second player reaches the channel id already on the first player, so the option
        // offered is Load with the first player's id.
        assertEquals(327682, ((Result) reply[0]).getCode());
        Session.ChannelConnectOption load = ((List<Session.ChannelConnectOption>) reply[1]).get(0);
        assertEquals(Session.ChannelConnectOptionType.LoadChannelConnection, load.getType());
        assertEquals(first, load.getPlayerID());
        assertTrue(SessionTest.select(load).isSuccess());
        // Selecting Load moves the session onto the first player.
        assertEquals(first, Session.getInstance().getPlayerID());

        // The next sign-in signs the connected channel in again (WeChat: by its refresh token).
        List<String> channelSignIns = new ArrayList<String>();
        // Set only now, so that just the next sign-in's channel sign-in is recorded.
        Session.getInstance().setChannelSignInListener((result, name) -> channelSignIns.add(name + " " + result.getCode()));
        assertTrue(SessionTest.signIn().isSuccess());
        // The channel's name with result code 0.
        assertEquals(channel + " 0", SessionTest.await(channelSignIns));
    }
}
