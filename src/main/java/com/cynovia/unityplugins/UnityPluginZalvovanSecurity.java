/*
 * Wraps the NmssSa singleton in static calls from Unity and from activity events. Every method
 * returns early when Common.UNUSE_SECURITY is set; getCertValue then returns "" and
 * getCertValueAsyn still sends an empty callback. create initialises the instance with the
 * activity, and initSecurity starts it with the server token. Pause, resume and gesture-start
 * touch points are forwarded to that same instance.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.view.MotionEvent;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

public class UnityPluginZalvovanSecurity {

    static {
        Log.Print("Created netmarbles security plugin.");
        // The class is registered with Common's activity handlers only when security is in use.
        if(!Common.UNUSE_SECURITY)
        	Common.addActivityHandler(UnityPluginZalvovanSecurity.class);
    }

    public static void create(Activity activity) {
    	if(Common.UNUSE_SECURITY) return;

    	NmssSa xigncodeClientSa = NmssSa.getInstObj();
        xigncodeClientSa.init(activity, null);
    }
    
    /**
     * Only svrToken is passed on; appID and gameCode are not read.
     */
    public static void initSecurity(String svrToken, String appID, String gameCode) {
    	if(Common.UNUSE_SECURITY) return;

    	NmssSa xigncodeClientSa = NmssSa.getInstObj();
    	xigncodeClientSa.run(svrToken);
    }

    public static String getCertValue(String svrToken) {
        if(Common.UNUSE_SECURITY) return "";

        NmssSa xigncodeClientSa = NmssSa.getInstObj();
        String certValue = xigncodeClientSa.getCertValue(svrToken);

        return certValue;
    }

    public static void getCertValueAsyn(final String svrToken) {
        if(Common.UNUSE_SECURITY) {
            // Even when disabled, Unity still receives the callback, with an empty string, so a
            // caller waiting on it completes.
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetCertValueAsyn", "");
            return;
        }

        // Each call starts its own thread, and the result is sent to Unity from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NmssSa xigncodeClientSa = NmssSa.getInstObj();
                String certValue = xigncodeClientSa.getCertValue(svrToken);
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetCertValueAsyn", certValue);
            }
        }).start();
    }

    public static void detectAppFalsification(boolean use_uio, boolean use_psa) {
    	if(Common.UNUSE_SECURITY) return;

    	NmssSa xigncodeClientSa = NmssSa.getInstObj();
        xigncodeClientSa.detectApkIntgError(use_uio, use_psa);
    }

    public static void onPause() {
    	if(Common.UNUSE_SECURITY) return;

    	NmssSa nmssSa = NmssSa.getInstObj();
        // These lifecycle calls do nothing when no instance is returned.
        if (nmssSa != null) {
            nmssSa.onPause();
        }
    }
    
    public static void onResume() {
    	if(Common.UNUSE_SECURITY) return;

    	NmssSa nmssSa = NmssSa.getInstObj();
        if (nmssSa != null) {
            nmssSa.onResume();
        }
    }
    public static void onTouchEvent(MotionEvent motionEvent) {
    	if(Common.UNUSE_SECURITY) return;

    	// Only the point where each gesture starts is passed on.
    	if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			float x = motionEvent.getX();
			float y = motionEvent.getY();
			
			NmssSa xigncodeClientSa = NmssSa.getInstObj();
			if (xigncodeClientSa != null) {
				xigncodeClientSa.GetPoint(x, y);
			}
			// Logs the gesture's starting coordinates.
			Log.Print("[UnityPluginZalvovanSecurity] : onTouchEvent x : "+x + ", y : " + y);
		}
	}
}
