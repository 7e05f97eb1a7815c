/*
 * Static bridge that Unity calls to reach third-party SDKs: TalkingData attribution events,
 * Singular intent forwarding and an accessory manager. The static initializer registers the class
 * with Common.addActivityHandler. The class defines static lifecycle-named methods, and of these
 * only onDestroy and onNewIntent do work. requestTalkingData turns an event name string into one
 * TalkingDataAppCpa call. initAccessory, getAccessoryList and onDestroy all act on the same shared
 * accessoryManager.
 */
package com.cynovia.unityplugins;

import android.content.Intent;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.cynovia.samsung.AccessoryManager;
import com.singular.unitybridge.SingularUnityBridge;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.unity3d.player.UnityPlayer;

public class UnityPluginThirdParty {

    // Accessory Manager
    static AccessoryManager accessoryManager = new AccessoryManager();

    static {
        // Runs once, when the class is first loaded, so registration happens on the first use of
        // any member.
        Log.Print("Created ThirdParty plugin.");
        Common.addActivityHandler(UnityPluginThirdParty.class);
    }

    public static void create() {
    }
    public static void onStart() {
    }
    public static void onResume() {
    }
    public static void onPause() {
    }


    public static void onDestroy() {
        accessoryManager.Destroy();
    }

    public static void onNewIntent(Intent intent) {
        SingularUnityBridge.onNewIntent(intent);
    }

    public static void registerTuneLifecycleCallback()
    {
        Log.Print("UnityPluginThirdParty.registerTuneLifecycleCallback()");
    }

    public static void fbLogEvent(String event) {
    }

    public static void fbPurchaseEvent(float pc, String des) {
    }

    public static void initTalkingData(String appId, String channelId) {

        // Reads UnityPlayer.currentActivity at call time, so a Unity activity must exist when this
        // is called.
        TalkingDataAppCpa.init(UnityPlayer.currentActivity, appId, channelId);

    }

    public static void requestTalkingData(String event, String content0, String content1, String content2, String content3, String content4) {

        Log.Print("[requestTalkingData] Event :" + event);
        Log.Print("[requestTalkingData] contents :" + content0 + ", " + content1 + ", " + content2 + ", " + content3 + ", " + content4);

        // An unknown event name matches no case and is dropped after logging; a null event throws
        // NullPointerException from the string switch.
        switch (event) {
            case "onRegister":
                TalkingDataAppCpa.onRegister(content0);
                break;
            case "onLogin":
                TalkingDataAppCpa.onLogin(content0);
                break;
            case "onCreateRole":
                TalkingDataAppCpa.onCreateRole(content0);
                break;
            case "onPay":
                // onPay is the only case that uses more than content0; content2 goes through
                // Integer.parseInt, so "600" passes 600, while a value such as "6.5" throws
                // NumberFormatException out of this method.
                TalkingDataAppCpa.onPay(content0, content1, Integer.parseInt(content2), content3, content4);
                break;
            // The custom events take no arguments, so content0 to content4 are ignored for them.
            case "onCustEvent1":
                TalkingDataAppCpa.onCustEvent1();
                break;
            case "onCustEvent2":
                TalkingDataAppCpa.onCustEvent2();
                break;
            case "onCustEvent3":
                TalkingDataAppCpa.onCustEvent3();
                break;
            case "onCustEvent4":
                TalkingDataAppCpa.onCustEvent4();
                break;
            case "onCustEvent5":
                TalkingDataAppCpa.onCustEvent5();
                break;
            case "onCustEvent6":
                TalkingDataAppCpa.onCustEvent6();
                break;
            case "onCustEvent7":
                TalkingDataAppCpa.onCustEvent7();
                break;
            case "onCustEvent8":
                TalkingDataAppCpa.onCustEvent8();
                break;
            case "onCustEvent9":
                TalkingDataAppCpa.onCustEvent9();
                break;
            case "onCustEvent10":
                TalkingDataAppCpa.onCustEvent10();
                break;
        }
    }

    public void talkingDataLogDisable()
    {
        TalkingDataAppCpa.setVerboseLogDisable();
    }

    public static void initAccessory(String url)
    {
        try {
            // Any exception from initialization is logged and swallowed, so the caller gets no
            // sign that it failed.
            accessoryManager.Initialize(UnityPlayer.currentActivity, url);
        } catch (Exception e) {
            Log.PrintStackTrace(e);
        }
    }

    public static String getAccessoryList()
    {
        try {
            String json = accessoryManager.GetJson();
            Log.Print("[AccessoryManager] GetJson:" + json);
            return json;
        } catch (Exception e) {
            Log.PrintStackTrace(e);
            // On failure Unity receives an empty string rather than null or an exception.
            return "";
        }
    }
}
