/*
 * Tests Session, ChinaPAuth, referral and app-event handling against the local PlatformServer,
 * which serves the SDK and records what it received in sessionPaths. Before each test, a session
 * is created for a fresh activity with a fixed ANDROID_ID. Each static helper (signIn, pauth,
 * connect, select, phoneSignIn, login) starts an SDK call whose callback appends to a list, then
 * blocks in await until the first reply arrives. UIViewTest reuses these helpers.
 */
package com.quarotia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.quarotia.analytics.ReferralReceiver;
import com.quarotia.chinapauth.Request;
import com.quarotia.chinapauth.Response;
import com.quarotia.core.SessionImpl;
import com.quarotia.storage.SessionDataManager;
import com.zalvovan.ffightgm.pauth.PAuthUI;
import com.zalvovan.host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.PlatformServer;
import platform.SessionPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private PlatformServer server;
    private Activity activity;

    @Before
    public void createSession() throws Exception {
        server = PlatformServer.start();
        // The server URL must be configured before createSession, which reads it, as the URL check
        // in the first test shows.
        Configuration.setGMC2Url(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id (Robolectric's device has none set).
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The session must be created for every test, because the helpers call
        // Session.getInstance().
        assertTrue(Session.createSession(activity));
    }

    /** Runs the main looper until the reply has come. */
    static <T> T await(List<T> replies) throws InterruptedException {
        ExampleHost.await(() -> !replies.isEmpty());
        // Only the first reply is returned; any later reply stays in the list unread.
        return replies.get(0);
    }

    static Result signIn() throws InterruptedException {
        List<Result> replies = new ArrayList<Result>();
        Session.getInstance().signIn(replies::add);
        return await(replies);
    }

    static Response pauth(int action, Object... params) throws InterruptedException {
        Request request = new Request();
        request.action = action;
        // Params are read as name/value pairs, so ("phoneNumber", p, "smsType", 1) adds two
        // entries. An odd count throws on the last name, and a non-String name throws
        // ClassCastException.
        for (int i = 0; i < params.length; i += 2)
            request.params.put((String) params[i], params[i + 1]);
        List<Response> replies = new ArrayList<Response>();
        request.callback = replies::add;
        ChinaPAuth.execute(request);
        return await(replies);
    }

    static Object[] connect(String channel) throws InterruptedException {
        List<Object[]> replies = new ArrayList<Object[]>();
        // Result and options are packed into one array so that a single list carries both: index 0
        // holds the Result and index 1 holds the list of connect options.
        Session.getInstance().connectToChannel(channel, (result, options) -> replies.add(new Object[] {result, options}));
        return await(replies);
    }

    static Result select(Session.ChannelConnectOption option) throws InterruptedException {
        List<Result> replies = new ArrayList<Result>();
        Session.getInstance().selectChannelConnectOption(option, replies::add);
        return await(replies);
    }

    /** A phone account signed in through PAuth's SMS code (actions 34, 35, 32 on a new number, 33). */
    static String phoneSignIn(String phone) throws Exception {
        PlatformServer server = PlatformServer.start();
        // SEND_SMS must return 0 so that the server has recorded a code for this number.
        assertEquals(0, pauth(ChinaPAuth.SEND_SMS, "phoneNumber", phone, "smsType", 1).resultCode);
        // The test reads the code the server issued instead of relying on a fixed value.
        String code = server.sessionPaths.smsCodes.get(phone);
        Response verified = pauth(ChinaPAuth.VERIFY_SMS, "phoneNumber", phone, "code", code);
        String authorizationCode = (String) verified.resultData.get("authorizationCode");
        // The join step runs only when the server has no user for the phone, so a second call with
        // the same number signs in to the existing account.
        if (!server.sessionPaths.users.containsKey(phone))
            assertEquals(0, pauth(ChinaPAuth.JOIN, "phoneNumber", phone, "authorizationCode", authorizationCode).resultCode);
        // Sign-in uses requestType 1 and the authorization code returned by the SMS verification.
        assertEquals(0, pauth(ChinaPAuth.SIGN_IN, "phoneNumber", phone, "requestType", 1, "authorizationCode", authorizationCode).resultCode);
        return server.sessionPaths.users.get(phone).userKey;
    }

    /**
     * The player on the login screen (action 11): gives the phone number, asks for a code on the
     * step the phone leads to (join for a new phone, signin_phone for a known one), types the texted
     * code, to join ticks the policy, and presses the step's button.
     */
    public static void login(String phone, String step) throws Exception {
        // Idling first lets the login screen be shown before its views are looked up.
        ExampleHost.idle();
        ((TextView) ExampleHost.view("get_user_phone_edit")).setText(phone);
        ShadowView.clickOn(ExampleHost.view("get_user_next_button"));
        ExampleHost.idle();
        ShadowView.clickOn(ExampleHost.view(step + "_send_sms_button"));
        ExampleHost.idle();
        ((TextView) ExampleHost.view(step + "_code_edit")).setText(PlatformServer.start().sessionPaths.smsCodes.get("86-" + phone));
        // Only the join step has a policy checkbox, and it must be ticked before the button press.
        if (step.equals("join"))
            ShadowView.clickOn(ExampleHost.view("join_policy_check"));
        // The method returns without waiting for a result, so callers wait on their own callbacks.
        ShadowView.clickOn(ExampleHost.view(step + "_signin_button"));
    }

    @Test
    public void createSessionNeedsAnActivityAndReadsTheConfiguration() throws Exception {
        // A null activity makes createSession return false.
        assertFalse(Session.createSession(null));
        assertEquals("ffightgm", Configuration.getGameCode());
        assertEquals(server.url(), SessionImpl.getInstance().getUrl("chinaPAuthUrl"));
    }

    @Test
    public void signInRefused() throws Exception {
        // Port 1 on loopback refuses the connection, and the test expects code 65539. The finally
        // block restores the server URL so that later tests still reach the server.
        Configuration.setGMC2Url("http://127.0.0.1:1");
        try {
            assertEquals(65539, signIn().getCode());
        } finally {
            Configuration.setGMC2Url(server.url());
        }
    }

    /** Action 12 opens the SMS check of the request's phone: a wrong code shows on the screen, the texted one answers. */
    @Test
    public void smsCheckScreenShowsAWrongCode() throws Exception {
        ChinaPAuth.setUI(new PAuthUI(activity.getFragmentManager()));
        String phone = "86-13900000031";
        Request request = new Request();
        request.action = ChinaPAuth.SHOW_SMS_AUTH;
        request.params.put("phoneNumber", phone);
        List<Response> replies = new ArrayList<Response>();
        request.callback = replies::add;
        ChinaPAuth.execute(request);
        ExampleHost.idle();
        ShadowView.clickOn(ExampleHost.view("sms_send_sms_button"));
        ExampleHost.idle();
        String code = server.sessionPaths.smsCodes.get(phone);
        ((TextView) ExampleHost.view("sms_code_edit")).setText("000000".equals(code) ? "111111" : "000000");
        ShadowView.clickOn(ExampleHost.view("sms_next_button"));
        ExampleHost.idle();
        // The error text is the server's message followed by its detail code in parentheses.
        assertEquals("code does not match (20101)", ((TextView) ExampleHost.view("sms_error_text")).getText().toString());
        ((TextView) ExampleHost.view("sms_code_edit")).setText(code);
        ShadowView.clickOn(ExampleHost.view("sms_next_button"));
        Response checked = await(replies);
        // After the right code, the callback carries the authorization code the server issued for
        // this phone.
        assertEquals(server.sessionPaths.authorizationCodes.get(phone), checked.resultData.get("authorizationCode"));
    }

    /**
     * ChinaPAuth.authenticate without a phone account opens the app's login screen: back cancels; a
     * new phone joins and stays signed in.
     */
    @Test
    public void authenticateThroughTheLoginScreen() throws Exception {
        ChinaPAuth.setUI(new PAuthUI(activity.getFragmentManager()));
        // Resetting and then signing in again gives a fresh player, so authenticate goes to the
        // login screen.
        Session.getInstance().resetSession();
        assertTrue(signIn().isSuccess());
        List<Result> replies = new ArrayList<Result>();
        ChinaPAuth.authenticate(replies::add);
        ExampleHost.idle();
        // Pressing back on the dialog cancels the flow, and the callback reports 131073.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(131073, await(replies).getCode());
        // Clearing the list makes the next await see the second call's reply instead of the
        // cancellation.
        replies.clear();
        ChinaPAuth.authenticate(replies::add);
        login("13900000032", "join");
        assertTrue(await(replies).isSuccess());
        // The profile holds the phone number with its "86-" prefix, although the screen was given
        // the bare number.
        assertEquals("86-13900000032", pauth(ChinaPAuth.GET_PROFILE).resultData.get("phoneNumber"));
    }

    @Test
    public void connectWithoutGameToken() throws Exception {
        Session.getInstance().resetSession();
        // After the reset there is no game token, and the connect callback reports 196609.
        assertEquals(196609, ((Result) connect(ChinaPAuth.CHANNEL_NAME)[0]).getCode());
    }

    @Test
    public void referrerStoredAndInstallSent() throws Exception {
        // The referrer the store hands back from a link the SDK made.
        String link = ReferralReceiver.makeReferralUrl("market://details?id=com.zalvovan.ffightgm", 42);
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", Uri.parse(link).getQueryParameter("referrer"));
        new ReferralReceiver().onReceive(activity, intent);
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        // The install is sent asynchronously, so the test waits until the server has a record for
        // this device key. The stored value is the 42 passed in, as a string.
        ExampleHost.await(() -> server.sessionPaths.installs.containsKey(deviceKey));
        assertEquals("42", server.sessionPaths.installs.get(deviceKey));
    }

    @Test
    public void deepLinkReachesAppEvents() throws Exception {
        List<Uri> links = new ArrayList<Uri>();
        AppEvents.setDeepLinkListener(links::add);
        // An https link outside the game's scheme does not reach the listener, as the size check
        // below confirms.
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example/x")));
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmffightgm://promotion/open?id=7")));
        assertEquals(Uri.parse("nmffightgm://promotion/open?id=7"), await(links));
        assertEquals(1, links.size());
    }

    @Test
    public void purchaseLinkRewards() throws Exception {
        List<String> rewards = new ArrayList<String>();
        AppEvents.setRewardListener(() -> rewards.add("rewarded"));
        // A resultCode of 1 rewards the player and a resultCode of 0 does not, so exactly one
        // reward is heard.
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmffightgm://app.event.manager/purchase?resultCode=1")));
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmffightgm://app.event.manager/purchase?resultCode=0")));
        assertEquals("rewarded", await(rewards));
        assertEquals(1, rewards.size());
    }
}
