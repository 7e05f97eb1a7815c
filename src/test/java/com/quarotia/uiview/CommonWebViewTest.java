/*
 * Robolectric tests that open the web-based views through CommonWebView.show and UIView.show
 * against a local PlatformServer, then check the listener callbacks, the URLs each WebView loaded
 * and the intents the app started. Before each test, createSession starts a new server, points
 * Configuration at it, builds an SRNativeActivity and creates a Session on it, so a session exists
 * before any view is shown. Tests record callbacks in events and wait on its size with await,
 * which drives the main looper. ShadowDialog.getLatestDialog then yields the dialog just shown,
 * and its views are found by id name.
 */
package com.quarotia.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarotia.Configuration;
import com.quarotia.Session;
import com.quarotia.UIView;
import com.quarotia.uiview.common.CommonWebViewDataManager;
import com.quarotia.uiview.coupon.CouponDataManager;
import com.quarotia.uiview.customersupport.CustomerSupportDataManager;
import com.quarotia.uiview.exit.ExitDialog;
import com.quarotia.uiview.notice.NoticeDataManager;
import com.quarotia.uiview.v2.Promotion;
import com.quarotia.uiview.v2.promotion.PromotionDataManager;
import com.quarotia.util.Utils;
import com.zalvovan.mherosgb.SRNativeActivity;

import com.zalvovan.host.ExampleHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.PlatformServer;
import platform.GamePagePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The common web view and the views built on it (promotion, game review, terms of service), the
 * views' stored data and the exit popup, as a game opens them, against the platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * Callback names in the order they arrive. Tests compare its toString, such as "[opened,
     * rewarded]", so order and duplicates matter. It is an instance field, so it starts empty for
     * each test.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * One listener serves every view a test opens, so callbacks from a second view (the opinion
     * page after the game review) land in the same list.
     */
    private final UIView.UIViewListener listener = new UIView.UIViewListener() {
        public void onOpened() { events.add("opened"); }
        public void onClosed() { events.add("closed"); }
        public void onFailed() { events.add("failed"); }
        public void onRewarded() { events.add("rewarded"); }
    };

    /**
     * Configuration gets the server's URL before the activity and the session are created. The
     * assertion stops the test at once if Session.createSession returns false.
     */
    @Before
    public void createSession() throws Exception {
        server = PlatformServer.start();
        Configuration.setGMC2Url(server.url());
        activity = Robolectric.buildActivity(SRNativeActivity.class).setup().get();
        assertTrue(Session.createSession(activity));
    }

    /** Runs the main looper until the events have come. */
    private void await(int count) throws InterruptedException {
        // Counts callbacks of any kind: await(2) returns once two have arrived or after
        // ExampleHost.await's ten-second limit. Its boolean result is ignored here, so a missing
        // event shows up only in the assertions that follow.
        ExampleHost.await(() -> events.size() >= count);
    }

    private static View view(Dialog dialog, String name) {
        // The id name is resolved against the dialog's own context. findViewById yields null when
        // the dialog holds no view with that id.
        return dialog.findViewById(Utils.getViewId(dialog.getContext(), name));
    }

    private static WebView webView(Dialog dialog) {
        // Depth-first search of the dialog's decor view for its first WebView; null when there is
        // none.
        return ExampleHost.webView(dialog.getWindow().getDecorView());
    }

    @Test
    public void shopLinkStartsThePurchaseDeepLink() throws Exception {
        CommonWebView.show(server.url() + "/event", listener);
        await(1);
        WebView page = webView(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "commonwebshop://click?productCode=gem100"));

        // Takes the oldest intent the application started off its queue; the assertions below
        // expect it to be the purchase link.
        Uri purchase = shadowOf(activity.getApplication()).getNextStartedActivity().getData();
        // Scheme and host are joined so the query is left out of this comparison; its parameters
        // are checked one by one below.
        assertEquals("nmiapffightgm://purchase", purchase.getScheme() + "://" + purchase.getHost());
        assertEquals("gem100", purchase.getQueryParameter("productCode"));
        assertEquals("officialcn", purchase.getQueryParameter("storeType"));
        // Only the tracking id's length, 32 characters, is checked, not its value.
        assertEquals(32, purchase.getQueryParameter("trackingId").length());
    }

    @Test
    public void promotionLocationOpensItsPageAndRewards() throws Exception {
        // PROMOTION + 1 asks for promotion location 1, which must appear as the last query
        // parameter of the loaded URL.
        UIView.show(Promotion.PROMOTION + 1, listener);
        await(1);
        WebView page = webView(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&location=1"));

        // A link to the receiverewardok host with an action parameter must make the client report
        // onRewarded and load the action URL in the same WebView, as the two assertions below
        // check.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://receiverewardok?action=" + server.url() + "/promotion");
        await(2);
        assertEquals("[opened, rewarded]", events.toString());
        assertEquals(server.url() + "/promotion", shadowOf(page).getLastLoadedUrl());
    }

    /** Each view's data manager: a visit saved after the version keeps the version; a promotion page is cached by its URL. */
    @Test
    public void viewDataKeepsTheVersionAndThePromotionPage() throws Exception {
        Context c = activity.getApplicationContext();
        JSONObject visit = new JSONObject().put("url", server.url() + "/event").put("promotionUrl", server.url() + "/promotion")
                .put("date", "20240101");
        // All five versions are set before any visit is saved and read back after the saves, so
        // the assertion shows that saving a transaction leaves the version unchanged.
        CommonWebViewDataManager.setVersion(c, "2.0");
        CouponDataManager.setVersion(c, "2.0");
        CustomerSupportDataManager.setVersion(c, "2.0");
        NoticeDataManager.setVersion(c, "2.0");
        PromotionDataManager.setVersion(c, "2.0");
        CommonWebViewDataManager.saveTransaction(c, visit);
        CouponDataManager.saveTransaction(c, visit);
        CustomerSupportDataManager.saveTransaction(c, visit);
        NoticeDataManager.saveTransaction(c, visit);
        PromotionDataManager.saveTransaction(c, visit);
        // Arrays.asList keeps the managers' order, so each position in the expected string belongs
        // to the manager in that place of the list.
        assertEquals("[2.0, 2.0, 2.0, 2.0, 2.0]", Arrays.asList(CommonWebViewDataManager.getVersion(c), CouponDataManager.getVersion(c),
                CustomerSupportDataManager.getVersion(c), NoticeDataManager.getVersion(c), PromotionDataManager.getVersion(c)).toString());

        // The HTML is stored under its page URL, and the same URL is the key that reads it back.
        PromotionDataManager.insertHtmlToDB(c, server.url() + "/promotion", "<html>Sale</html>");
        assertEquals("<html>Sale</html>", PromotionDataManager.getFileData(c, server.url() + "/promotion"));
    }

    @Test
    public void gameReviewShowsTheReviewThenTheOpinionPage() throws Exception {
        // Registers the game code with its store type, package and market link; the review title
        // below names that code.
        GamePagePaths.addGame("ffightgm", "officialcn", "com.zalvovan.ffightgm", "market://details?id=com.zalvovan.ffightgm");
        UIView.show(GameReview.GAME_REVIEW, listener);
        await(1);
        Dialog review = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying ffightgm?", ((TextView) view(review, "nm_gamereview_title")).getText().toString());

        // The opinion button opens a second dialog with a WebView, so the latest dialog is now the
        // opinion page rather than the review.
        view(review, "nm_gamereview_opinion").performClick();
        Dialog opinion = ShadowDialog.getLatestDialog();
        assertEquals(server.url() + "/gamereview/opinion?gameCode=ffightgm",
                shadowOf(webView(opinion)).getLastLoadedUrl());
        view(opinion, "nm_common_webview_close").performClick();
        // Three events: opened for the review, opened for the opinion page, then closed when the
        // page's close button is pressed.
        await(3);
        assertEquals("[opened, opened, closed]", events.toString());
    }

    @Test
    public void gameReviewOfAGameTheStoreHasNotFails() throws Exception {
        // Selects a market for which no game has been registered; the view must then report
        // failed.
        Configuration.setMarket("nostore");
        try {
            UIView.show(GameReview.GAME_REVIEW, listener);
            await(1);
        } finally {
            Configuration.setMarket("officialcn");
        }
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void termsOfServiceClosesWhenEveryPageIsAccepted() throws Exception {
        UIView.show(TermsOfService.TERMS_OF_SERVICE, listener);
        await(1);
        Dialog tos = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((WebView) view(tos, "nm_tos_personal_webview")).getLastLoadedUrl().endsWith("&type=personal"));
        // Accepting only the terms page leaves the dialog showing; it closes, reporting closed,
        // only after the personal page is accepted too.
        view(tos, "nm_tos_terms_button_layout").performClick();
        assertTrue(tos.isShowing());
        view(tos, "nm_tos_personal_button_layout").performClick();
        await(2);
        assertFalse(tos.isShowing());
        assertEquals("[opened, closed]", events.toString());
    }

    @Test
    public void locationInfoShowsItsTermsAndCancelFails() throws Exception {
        UIView.show(TermsOfService.LOCATION_INFO, listener);
        await(1);
        Dialog tos = ShadowDialog.getLatestDialog();
        assertEquals("Location Information Terms", ((TextView) view(tos, "nm_tos_title")).getText().toString());
        // The location variant loads its terms into the terms WebView with type=location and hides
        // the personal section.
        assertTrue(shadowOf((WebView) view(tos, "nm_tos_terms_webview")).getLastLoadedUrl().endsWith("&type=location"));
        assertEquals(View.GONE, view(tos, "nm_tos_personal_layout").getVisibility());
        // Cancel reports failed, not closed.
        view(tos, "nm_tos_terms_cancel_button_layout").performClick();
        await(2);
        assertEquals("[opened, failed]", events.toString());
    }

    @Test
    public void exitDialogShownByACallerWithItsButtons() throws Exception {
        GamePagePaths.addGame("marblepop", "officialcn", "com.example.marblepop", "market://details?id=com.example.marblepop");
        // The caller's exit action. It records "exit game" so that the exit button's effect can be
        // seen in events.
        ExitDialog exit = new ExitDialog(activity, new View.OnClickListener() {
            public void onClick(View v) { events.add("exit game"); }
        }, Configuration.UIVIEW_DEFAULT_THEME, "{\"game\":{\"link\":\"http://[run]marblepop\",\"seq\":7}}", server.url());
        exit.show();

        view(exit, "marblepop_exitview_exitbutton").performClick();
        view(exit, "marblepop_exitview_gamebutton").performClick();
        Intent[] market = new Intent[1];
        // The market intent is started asynchronously, so the activity's started-intent queue is
        // polled while the main looper runs.
        ExampleHost.await(() -> (market[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // Everything from &referrer onward is cut off before the comparison, so only the store
        // link itself is checked.
        assertEquals("market://details?id=com.example.marblepop", market[0].getData().toString().replaceAll("&referrer.*", ""));
        // Cancel only dismisses the dialog and adds no event, so events still holds only the exit
        // click.
        view(exit, "marblepop_exitview_cancelbutton").performClick();
        assertFalse(exit.isShowing());
        assertEquals("[exit game]", events.toString());
    }
}
