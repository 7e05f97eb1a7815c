/*
 * Tests the real-name authentication, customer support and notice views, which open WebView
 * dialogs, against the local PlatformServer. Each test starts from a session with a signed-in
 * player, built through SessionTest's helpers. Listener callbacks are appended to heard as words,
 * so a test can wait for a number of events and then compare their order. Helpers link a
 * ChinaPAuth phone account, read the authentication count, find a dialog's WebView, and simulate
 * dismissing a page alert with back.
 */
package com.quarotia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quarotia.core.ActivityManager;

import com.quarotia.uiview.ChinaRNAuth;
import com.quarotia.uiview.CustomerSupport;
import com.quarotia.uiview.Notice;

import com.zalvovan.host.ExampleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;
import platform.ViewPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real-name authentication, customer support and notice through the SDK's API. */
@RunWith(RobolectricTestRunner.class)
public class UIViewTest {
    /**
     * A new list is made for each test instance, so event counts start from zero in every test.
     */
    private final List<String> heard = new ArrayList<String>();
    private final UIView.UIViewListener listener = new UIView.UIViewListener() {
        public void onOpened() { heard.add("opened"); }
        public void onClosed() { heard.add("closed"); }
        public void onFailed() { heard.add("failed"); }
        public void onRewarded() { heard.add("rewarded"); }
    };
    private String server;

    @Before
    public void signIn() throws Exception {
        // SessionTest's @Before method is reused by calling it on a new instance.
        new SessionTest().createSession();
        assertTrue(SessionTest.signIn().isSuccess());
        server = PlatformServer.start().url();
        // Android grants the manifest's INTERNET permission at install; Robolectric needs telling.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    /** The player's ChinaPAuth channel: a phone account linked to the player; its ID. */
    private static String connectChinaPAuth() throws Exception {
        // The number is fixed, so a repeated run signs in to the account the first run joined.
        String userKey = SessionTest.phoneSignIn("86-13900000081");
        Object[] reply = SessionTest.connect(ChinaPAuth.CHANNEL_NAME);
        // The first connect option offered is selected; reply[1] is cast unchecked to the option
        // list.
        assertTrue(SessionTest.select(((List<Session.ChannelConnectOption>) reply[1]).get(0)).isSuccess());
        return userKey;
    }

    private static int check() throws Exception {
        List<Integer> counts = new ArrayList<Integer>();
        // Only the count is kept; the Result passed alongside it is ignored.
        ChinaRNAuth.checkAuthentication(ChinaPAuth.CHANNEL_NAME, (result, count) -> counts.add(count));
        return SessionTest.await(counts);
    }

    /** The dialog's WebView. */
    private static WebView webView(Dialog dialog) {
        return ExampleHost.webView(dialog.getWindow().getDecorView());
    }

    private void await(int events) throws Exception {
        // The wait ends once at least this many callbacks have been heard since the test began, so
        // await(3) waits for the third event.
        ExampleHost.await(() -> heard.size() >= events);
    }

    /** The page shows an alert and the player dismisses it with back: whether the page's script is answered (cancelled). */
    private static boolean alertCancelledOnBack(WebView page) {
        // The JsResult's receiver does nothing; whether it was cancelled is read back through its
        // shadow.
        JsResult answer = new JsResult(result -> { });
        shadowOf(page).getWebChromeClient().onJsAlert(page, page.getUrl(), "Saved", answer);
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling the main looper lets the back press be handled before the cancellation is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(answer).wasCancelled();
    }

    @Test
    public void checkAuthenticationCountsTheServersCertifications() throws Exception {
        String userKey = connectChinaPAuth();
        // The authentication page's form, as the player sends it.
        HttpURLConnection form = (HttpURLConnection) new URL(server + "/authentication/certify").openConnection();
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            // The values are not URL-encoded, so each must already be safe in a form body. Channel
            // code 19 is the same value that appears in the dialog's URL in the show test.
            out.write(("gameToken=" + Session.getInstance().getGameToken() + "&channelCode=19&channelUserKey=" + userKey
                    + "&gameCode=ffightgm&playerId=" + Session.getInstance().getPlayerID() + "&name=Li&idNumber=1").getBytes());
        }
        // A 200 status means the server accepted the certification.
        assertEquals(200, form.getResponseCode());
        // The server's answer, as documented, has no resultMessage.
        assertEquals(1, check());
    }

    @Test
    public void checkAuthenticationWithoutGameToken() throws Exception {
        Session.getInstance().resetSession();
        List<Result> results = new ArrayList<Result>();
        ChinaRNAuth.checkAuthentication(ChinaPAuth.CHANNEL_NAME, (result, count) -> results.add(result));
        // Comparing toString checks the code, the detail code and the message together.
        assertEquals("Result{code=196609, detailCode=-6401001, message=gameToken is null}", SessionTest.await(results).toString());
    }

    @Test
    public void showAuthenticationAnswersSuccess() throws Exception {
        String userKey = connectChinaPAuth();
        List<Result> results = new ArrayList<Result>();
        ChinaRNAuth.show(ChinaPAuth.CHANNEL_NAME, results::add);
        // Idling lets the dialog and its WebView be created before they are looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(server + "/authentication?gameToken=" + Session.getInstance().getGameToken() + "&channelCode=19&channelUserKey="
                + userKey + "&gameCode=ffightgm&playerId=" + Session.getInstance().getPlayerID(), shadowOf(webView(dialog)).getLastLoadedUrl());
        WebView page = webView(dialog);
        assertTrue(alertCancelledOnBack(page));
        // Navigating to /authenticationSuccess is intercepted: the show callback gets a success
        // and the dialog is dismissed.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server + "/authenticationSuccess"));
        assertTrue(results.get(0).isSuccess());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void consultPageFileChooserGetsTheActivityResult() throws Exception {
        UIView.show(CustomerSupport.INQUIRY, listener);
        // Waits for the "opened" event before the dialog is looked up.
        await(1);
        WebView page = webView(ShadowDialog.getLatestDialog());
        List<Uri[]> files = new ArrayList<Uri[]>();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // The chooser asks for one image file and returns the prepared pick intent.
            public Intent createIntent() { return pick; }
        });
        ShadowActivity.IntentForResult started = shadowOf(ActivityManager.getInstance().getActivity()).getNextStartedActivityForResult();
        // The chooser starts an activity for result with request code 40828.
        assertEquals(40828, started.requestCode);
        // A result delivered through Session.onActivityResult with the same request code reaches
        // the chooser's callback.
        Session.getInstance().onActivityResult(40828, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", files.get(0)[0].toString());
    }

    @Test
    public void noticeOpensAndClosesAndNotShowTodayHoldsIt() throws Exception {
        // The notice is added for the game code so that the notice page has content.
        ViewPaths.addNotice("ffightgm", "Maintenance", "Friday 2:00");
        UIView.show(Notice.NOTICE, listener);
        await(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = webView(dialog);
        assertEquals(server + "/notice/mobileNotice/ffightgm", shadowOf(page).getLastLoadedUrl());
        // A new-window link to an https address with "http" later in it opens that address as written.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://[blankLink]https://example.com/go?next=http://example.org/"));
        // The URL that is opened is everything after the "[blankLink]" marker.
        assertEquals("https://example.com/go?next=http://example.org/",
                shadowOf(ActivityManager.getInstance().getActivity()).getNextStartedActivity().getDataString());
        assertTrue(ExampleHost.view("nm_notice_close").isShown());
        // Pressing the close button produces the second event, "closed".
        ExampleHost.view("nm_notice_close").performClick();
        await(2);
        assertTrue(alertCancelledOnBack(page));

        UIView.show(Notice.NOTICE, listener);
        await(3);
        // Ticking the checkbox closes the notice as well, which produces the fourth event.
        ExampleHost.view("nm_notice_checkbox").performClick();
        await(4);
        // With the notice held, this show reports "closed" without "opened", so the fifth event is
        // a second "closed" in a row.
        UIView.show(Notice.NOTICE, listener);
        await(5);
        assertEquals("[opened, closed, opened, closed, closed]", heard.toString());
    }

}
