/*
 * Receives callbacks from the WeChat app through the OpenSDK and passes authorization results to
 * the game as a deep link. On creation and on each new intent, it takes the shared IWXAPI held by
 * WeChatImpl. If there is none, it builds one from the app ID in the manifest meta-data, registers
 * it and stores it back. handleIntent then hands the result to onReq or onResp. An authorization
 * response becomes a nm<gameCode>://wechat/resp/auth URI, which is opened with ACTION_VIEW.
 */
package com.quarotia.wechat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.quarotia.Configuration;
import com.quarotia.Log;
import com.quarotia.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = BaseWXEntryActivity.class.getSimpleName();
    /**
     * Key of the manifest meta-data entry that holds the WeChat app ID.
     */
    private static final String WECHAT_APP_ID = "com.tencent.wechat.AppId";

    IWXAPI wxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        wxapi = WeChatImpl.getInstance().getWxapi();
        if (null == wxapi) {
            String appId = Utils.getMetaDataString(this, WECHAT_APP_ID);
            if (!TextUtils.isEmpty(appId)) {
                // The last argument asks the SDK to check the WeChat app's signature.
                wxapi = WXAPIFactory.createWXAPI(this, appId, true);
                wxapi.registerApp(appId);
                WeChatImpl.getInstance().setWxapi(wxapi);
            }
        }

        if (null != wxapi) {
            // handleIntent returns false for an intent the SDK cannot read. The activity then
            // closes itself, just as it does when no app ID is found.
            boolean handleResult = wxapi.handleIntent(intent, this);
            if (!handleResult) {
                Log.w(TAG, "com.tencent.wechat.AppIdis null or empty");
                finish();
            }
        } else {
            Log.w(TAG, "com.tencent.wechat.AppIdis null or empty");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The activity can be reused with a new intent, so setup runs again and the intent passed
        // in is handled directly; getIntent is not updated.
        wxapi = WeChatImpl.getInstance().getWxapi();
        if (wxapi == null) {
            String appId = Utils.getMetaDataString(this, WECHAT_APP_ID);
            if (!TextUtils.isEmpty(appId)) {
                wxapi = WXAPIFactory.createWXAPI(this, appId, true);
                wxapi.registerApp(appId);
                WeChatImpl.getInstance().setWxapi(wxapi);
            }
        }

        if (wxapi != null) {
            boolean handleResult = wxapi.handleIntent(intent, this);
            if (!handleResult) {
                Log.w(TAG, "com.tencent.wechat.AppIdis null or empty");
                finish();
            }
        } else {
            Log.w(TAG, "com.tencent.wechat.AppIdis null or empty");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (null != baseResp) {
            // Only SendAuth responses are forwarded. Other response types are dropped, and the
            // activity stays open.
            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                // The scheme depends on Configuration.getGameCode(). The game must register a
                // matching scheme for the link to reach it.
                deepLink(getAuthRespUri(Configuration.getGameCode(), authResp));
            }
        } else {
            Log.i(TAG, "onResp : baseResp is null");
        }
    }
    
    private void deepLink(Uri uri) {

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        // If no app handles the scheme, the error is only printed and the response is lost.
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {

            e.printStackTrace();
        }
    }

    private Uri getAuthRespUri(String gameCode,SendAuth.Resp authResp) {
        
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme(gameCode));
        builder.authority("wechat");
        builder.appendPath("resp");
        builder.appendPath("auth");
        builder.appendQueryParameter("code", authResp.code);
        builder.appendQueryParameter("country", authResp.country);
        builder.appendQueryParameter("lang", authResp.lang);
        builder.appendQueryParameter("state", authResp.state);
        builder.appendQueryParameter("url", authResp.url);
        // errCode is an int, so it is turned into a string before it is appended.
        builder.appendQueryParameter("errCode", authResp.errCode + "");
        builder.appendQueryParameter("errStr", authResp.errStr);
        builder.appendQueryParameter("openId", authResp.openId);
        builder.appendQueryParameter("transaction", authResp.transaction);
        
        return builder.build();
    }
    
    private String getScheme(String gameCode) {
        
        return "nm" + gameCode;
    }
}
