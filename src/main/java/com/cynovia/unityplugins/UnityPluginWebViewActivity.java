/*
 * Full-screen activity that shows a web page in a WebView with back, close and title controls,
 * started from Unity through showWebView. showWebView stores the URL, POST body and title in
 * static fields and then starts the activity; onCreate reads those fields, so the statics carry
 * the data between the two calls. Views are looked up by resource name, and each optional view is
 * wired only if it is found. LoadURL sends a POST when the parameter string is non-empty and a
 * plain GET otherwise.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovan.ffightgm.R;
import com.cynovia.common.Log;

public class UnityPluginWebViewActivity extends Activity {
    /**
     * Set in InitWebView and shared, as a static, with onKeyDown and the click listeners; it
     * refers to the most recently initialized instance's view.
     */
    public static WebView mWebView;
    public static Activity selfActivity;
    /**
     * Written by showWebView and read in onCreate; they keep their last values, so a launch that
     * bypasses showWebView reuses the previous ones.
     */
    public static String sUrl = "";
    public static String sParam = "";
    public static String sTitleName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log("onCreate");

        try {
            // requestWindowFeature has to come before setContentView, which is why it runs ahead
            // of the layout being set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            selfActivity = this;

            super.onCreate(savedInstanceState);
            setContentView(R.layout.seed9_webview_activity);

            try {
                // LoadURL relies on InitWebView having set mWebView; an exception from either is
                // logged here and the activity stays open.
                InitWebView("Plugin Callback Object");
                LoadURL(sUrl, sParam);
            } catch (Exception ex) {

                Log(ex.toString());
            }
        } catch (Exception eex) {
            Log(eex.toString());
        }
    }

    public static void showWebView(Context context, String url, String param, String titleName) {

        try {
            sUrl = url;
            sParam = param;
            sTitleName = titleName;

            // Only the target class goes on the intent; the URL, body and title travel through the
            // static fields set above.
            Intent intent = new Intent(context, UnityPluginWebViewActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            Log(e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log("onKeyDown : keycode=" + keyCode);
        // Returning true consumes the key; every key other than back returns false so the default
        // handling runs.
        boolean bCondition = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first walks the page history and closes the activity only when there is
                // none; both paths return true.
                if(mWebView != null && mWebView.canGoBack())
                {
                    mWebView.goBack();
                    break;
                }
                else{
                    finish();
                }
                bCondition = true;
                break;
            default:
                bCondition = false;
        }
        return bCondition;
    }

    int getResourceId(String name)
    {
        // Resolves ids by name at run time rather than through R.id; getIdentifier returns 0 when
        // the name is not found.
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public void InitWebView(String gameObject) {
        Log("WebView Init, package name = " + getPackageName());
        try {
            View targetView = findViewById(getResourceId("seed9_webview_webview"));
            if (targetView == null) {
                Log("mWebView is null error");
            }else {
                mWebView = (WebView) targetView;

                mWebView.setFocusable(true);
                mWebView.setFocusableInTouchMode(true);

                WebSettings webSettings = mWebView.getSettings();
                webSettings.setSupportZoom(false);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);

                // If this id is missing, setOnClickListener throws and the outer catch skips the
                // remaining close-button and title setup.
                final Button btnBack = (Button) findViewById(getResourceId("seed9_webview_backpressed"));
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        }
                    }
                });

                targetView = findViewById(getResourceId("seed9_webview_progressbar"));

                // The WebViewClient is installed only when the progress bar exists; without it,
                // links use the WebView's default handling and the back button's visibility is
                // never updated.
                if (targetView != null) {
                    final View progressBar = targetView;
                    mWebView.setWebViewClient(new WebViewClient() {

                        // Loading the link in this same WebView and returning true keeps
                        // navigation inside the activity.
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);

                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);

                            progressBar.setVisibility(View.INVISIBLE);

                            // After each page finishes, the back button is shown only while there
                            // is history to go back to and is otherwise removed from the layout
                            // with GONE.
                            if(btnBack != null)
                            {
                                if (mWebView.canGoBack()) {
                                    btnBack.setVisibility(Button.VISIBLE);
                                } else {
                                    btnBack.setVisibility(Button.GONE);
                                }
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode,
                                                    String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        }


                    });
                }
            }
            Log("WebView setup complete");

            targetView = findViewById(getResourceId("seed9_webview_close"));
            if (targetView != null) {

                Button btnClose = (Button) targetView;
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Close();
                    }
                });
            }


            targetView = findViewById(getResourceId("seed9_webview_title"));
            if (targetView != null)
            {
                TextView txtTitle = (TextView)targetView;
                // The title comes from showWebView; with the empty default the text view stays
                // blank.
                txtTitle.setText(sTitleName);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Log("WebView Init end");
    }

    void Close() {
        finish();
    }

    static void ShowToast(String text) {
        Toast.makeText(selfActivity, "Loading failed : " + text, Toast.LENGTH_SHORT).show();
    }

    static void Log(String text) {
        Log.Print(text);
    }

    public void LoadURL(String url, String param) {
        Log("LoadURL : url=" + url + ", param=" + param);
        // param must not be null or isEmpty throws; a non-empty param such as "a=1&b=2" is sent as
        // the POST body, encoded by getBytes with the platform default charset, and an empty one
        // loads url with GET.
        if (!param.isEmpty()) {
            mWebView.postUrl(url, param.getBytes());
        } else {
            mWebView.loadUrl(url);
        }
    }
}
