/*
 * Forwards the SDK's deep links to Unity: after setDeepLinkDelegate, each link AppEvents delivers
 * goes to the callback object's OnDeepLink as text.
 */
package com.cynovia.unityplugins;

import android.net.Uri;

import com.cynovia.common.Log;
import com.quarotia.AppEvents;
import com.unity3d.player.UnityPlayer;

public class UnityPluginCommon {

    /**
     * Deep links the SDK's AppEvents receive go on to Unity as OnDeepLink(uri).
     */
    public static void setDeepLinkDelegate() {
        AppEvents.setDeepLinkListener(new AppEvents.DeepLinkListener() {
            @Override
            public void onDeepLink(Uri uri) {
                Log.Print("onDeepLink: " + uri);
                // String.valueOf turns a null uri into the text "null" rather than throwing.
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDeepLink", String.valueOf(uri));
            }
        });
    }
}
