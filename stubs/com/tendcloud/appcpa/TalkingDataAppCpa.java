// Stand-in for TalkingData's ad-tracking SDK, com.tendcloud.appcpa.TalkingDataAppCpa (it can't be
// had here). It keeps the app id and channel it is started with and each event it is sent, in
// order, as "name(arguments)"; events sent before init are dropped, as nothing could report them.
package com.tendcloud.appcpa;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {
    public static String appId;
    public static String channelId;
    public static boolean verboseLog = true;
    public static final List<String> events = new ArrayList<String>();

    public static synchronized void init(Activity activity, String appId, String channelId) {
        TalkingDataAppCpa.appId = appId;
        TalkingDataAppCpa.channelId = channelId;
    }

    private static synchronized void keep(String event) {
        if (appId != null)
            events.add(event);
    }

    public static void onRegister(String account) { keep("onRegister(" + account + ")"); }
    public static void onLogin(String account) { keep("onLogin(" + account + ")"); }
    public static void onCreateRole(String role) { keep("onCreateRole(" + role + ")"); }

    public static void onPay(String account, String orderId, int amount, String currency, String payType) {
        keep("onPay(" + account + "," + orderId + "," + amount + "," + currency + "," + payType + ")");
    }

    public static void onCustEvent1() { keep("onCustEvent1()"); }
    public static void onCustEvent2() { keep("onCustEvent2()"); }
    public static void onCustEvent3() { keep("onCustEvent3()"); }
    public static void onCustEvent4() { keep("onCustEvent4()"); }
    public static void onCustEvent5() { keep("onCustEvent5()"); }
    public static void onCustEvent6() { keep("onCustEvent6()"); }
    public static void onCustEvent7() { keep("onCustEvent7()"); }
    public static void onCustEvent8() { keep("onCustEvent8()"); }
    public static void onCustEvent9() { keep("onCustEvent9()"); }
    public static void onCustEvent10() { keep("onCustEvent10()"); }

    public static void setVerboseLogDisable() {
        verboseLog = false;
    }
}
