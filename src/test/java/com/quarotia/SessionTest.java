package com.quarotia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.quarotia.analytics.ReferralReceiver;
import com.quarotia.chinapauth.Request;
import com.quarotia.chinapauth.Response;
import com.quarotia.core.SessionImpl;
import com.quarotia.storage.SessionDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Configuration.setGMC2Url(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device's id (Robolectric's device has none set).
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertTrue(Session.createSession(activity));
    }

    /** Runs the main looper until the reply has come. */
    static <T> T await(List<T> replies) throws InterruptedException {
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (replies.isEmpty())
                Thread.sleep(10);
        }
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
        for (int i = 0; i < params.length; i += 2)
            request.params.put((String) params[i], params[i + 1]);
        List<Response> replies = new ArrayList<Response>();
        request.callback = replies::add;
        ChinaPAuth.execute(request);
        return await(replies);
    }

    static Object[] connect(String channel) throws InterruptedException {
        List<Object[]> replies = new ArrayList<Object[]>();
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
        assertEquals(0, pauth(ChinaPAuth.SEND_SMS, "phoneNumber", phone, "smsType", 1).resultCode);
        String code = server.sessionPaths.smsCodes.get(phone);
        Response verified = pauth(ChinaPAuth.VERIFY_SMS, "phoneNumber", phone, "code", code);
        String authorizationCode = (String) verified.resultData.get("authorizationCode");
        if (!server.sessionPaths.users.containsKey(phone))
            assertEquals(0, pauth(ChinaPAuth.JOIN, "phoneNumber", phone, "authorizationCode", authorizationCode).resultCode);
        assertEquals(0, pauth(ChinaPAuth.SIGN_IN, "phoneNumber", phone, "requestType", 1, "authorizationCode", authorizationCode).resultCode);
        return server.sessionPaths.users.get(phone).userKey;
    }

    @Test
    public void createSessionNeedsAnActivityAndReadsTheConfiguration() throws Exception {
        assertFalse(Session.createSession(null));
        assertEquals("ffightgm", Configuration.getGameCode());
        assertEquals(server.url(), SessionImpl.getInstance().getUrl("chinaPAuthUrl"));
    }

    @Test
    public void signInRefused() throws Exception {
        Configuration.setGMC2Url("http://127.0.0.1:1");
        try {
            assertEquals(65539, signIn().getCode());
        } finally {
            Configuration.setGMC2Url(server.url());
        }
    }

    @Test
    public void pauthWrongSmsCodeIsRefused() throws Exception {
        String phone = "86-13900000031";
        assertEquals(0, pauth(ChinaPAuth.SEND_SMS, "phoneNumber", phone, "smsType", 1).resultCode);
        assertEquals(20101, pauth(ChinaPAuth.VERIFY_SMS, "phoneNumber", phone, "code", "000000".equals(server.sessionPaths.smsCodes.get(phone)) ? "111111" : "000000").resultCode);
    }

    @Test
    public void connectWithoutGameToken() throws Exception {
        Session.getInstance().resetSession();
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
        for (int i = 0; i < 500 && !server.sessionPaths.installs.containsKey(deviceKey); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("42", server.sessionPaths.installs.get(deviceKey));
    }

    @Test
    public void deepLinkReachesAppEvents() throws Exception {
        List<Uri> links = new ArrayList<Uri>();
        AppEvents.setDeepLinkListener(links::add);
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example/x")));
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmffightgm://promotion/open?id=7")));
        assertEquals(Uri.parse("nmffightgm://promotion/open?id=7"), await(links));
        assertEquals(1, links.size());
    }

    @Test
    public void purchaseLinkRewards() throws Exception {
        List<String> rewards = new ArrayList<String>();
        AppEvents.setRewardListener(() -> rewards.add("rewarded"));
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmffightgm://app.event.manager/purchase?resultCode=1")));
        Session.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmffightgm://app.event.manager/purchase?resultCode=0")));
        assertEquals("rewarded", await(rewards));
        assertEquals(1, rewards.size());
    }
}
