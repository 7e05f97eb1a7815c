package com.cynovia.unityplugins;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvovan.ffightgm.R;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginWebViewActivityTest {
    @Test
    public void showWebViewOpensThePageWithItsTitle() {
        SRNativeActivity game = Robolectric.buildActivity(SRNativeActivity.class).setup().get();
        UnityPluginWebViewActivity.showWebView(game, "http://127.0.0.1:18090/cafe", "", "Cafe");

        Intent started = shadowOf(game).getNextStartedActivity();
        UnityPluginWebViewActivity page = Robolectric.buildActivity(UnityPluginWebViewActivity.class, started).setup().get();
        assertEquals("Cafe", ((TextView) page.findViewById(R.id.seed9_webview_title)).getText().toString());
        WebView web = page.findViewById(R.id.seed9_webview_webview);
        assertEquals("http://127.0.0.1:18090/cafe", shadowOf(web).getLastLoadedUrl());

        // A page without history hides the back button; close ends the page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:18090/cafe");
        assertEquals(View.GONE, page.findViewById(R.id.seed9_webview_backpressed).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.seed9_webview_progressbar).getVisibility());
        page.findViewById(R.id.seed9_webview_close).performClick();
        assertTrue(page.isFinishing());
    }
}
