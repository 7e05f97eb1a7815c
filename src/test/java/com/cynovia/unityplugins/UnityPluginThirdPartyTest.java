/*
 * Tests UnityPluginThirdParty against the TalkingData, Samsung accessory and Singular classes,
 * reading back the state the test expects them to record. It covers the events the plug-in
 * forwards, the accessory list it keeps for one service, and the deep link it passes on when the
 * activity gets a new intent.
 */
package com.cynovia.unityplugins;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.samsung.android.sdk.friends.FsManager;
import com.singular.unitybridge.SingularUnityBridge;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginThirdPartyTest {
    @Test
    public void talkingDataKeepsTheEvents() {
        Robolectric.buildActivity(SRNativeActivity.class).setup();
        // The event list is static, so it is cleared to keep events from earlier tests out of the
        // comparison.
        TalkingDataAppCpa.events.clear();
        UnityPluginThirdParty.initTalkingData("app-1", "channel-1");
        UnityPluginThirdParty.requestTalkingData("onRegister", "acc", "", "", "", "");
        UnityPluginThirdParty.requestTalkingData("onPay", "acc", "order-1", "600", "CNY", "alipay");
        UnityPluginThirdParty.requestTalkingData("onCustEvent10", "", "", "", "", "");
        // An unknown event name is expected to record nothing, which is why only three events
        // appear below.
        UnityPluginThirdParty.requestTalkingData("onUnknown", "", "", "", "", "");

        assertEquals("app-1 channel-1", TalkingDataAppCpa.appId + " " + TalkingDataAppCpa.channelId);
        assertEquals("[onRegister(acc), onPay(acc,order-1,600,CNY,alipay), onCustEvent10()]", TalkingDataAppCpa.events.toString());
    }

    @Test
    public void accessoriesAreListedAndSingularGetsTheNewIntent() {
        ActivityController<SRNativeActivity> app = Robolectric.buildActivity(SRNativeActivity.class).setup();
        FsManager.setAccessoryState("gear-1", "fsh://game", 1);
        FsManager.setAccessoryState("watch-1", "fsh://other", 1);
        UnityPluginThirdParty.initAccessory("fsh://game");
        FsManager.setAccessoryState("gear-2", "fsh://game", 2);
        // Idling the main looper runs any state changes posted to it before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only accessories on the service given to initAccessory are listed: the one present at
        // init and the one that joined later, but not watch-1 on another service.
        assertEquals("[{\"id\":\"gear-1\",\"state\":1},{\"id\":\"gear-2\",\"state\":2}]", UnityPluginThirdParty.getAccessoryList());
        // A second init follows its own service only.
        UnityPluginThirdParty.initAccessory("fsh://other");
        // After the switch, a change on the old service must not appear, and the list is rebuilt
        // from the new service.
        FsManager.setAccessoryState("gear-1", "fsh://game", 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[{\"id\":\"watch-1\",\"state\":1}]", UnityPluginThirdParty.getAccessoryList());

        // A VIEW intent passed through onNewIntent is expected to reach Singular's bridge as a
        // deep link.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://cafe?from=ad")));
        assertTrue(SingularUnityBridge.deepLinks.contains("game://cafe?from=ad"));

        // Once the activity is gone, the list no longer follows the device.
        app.pause().stop().destroy();
        // After destroy this change is expected to be ignored, so watch-1 still shows state 1.
        FsManager.setAccessoryState("watch-1", "fsh://other", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityPluginThirdParty.getAccessoryList().contains("{\"id\":\"watch-1\",\"state\":1}"));
    }
}
