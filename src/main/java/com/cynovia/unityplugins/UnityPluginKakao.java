/*
 * Loading the class logs a message and registers it with Common as an activity handler. The send
 * and post methods have empty bodies, and sendLinkMessage returns false.
 */
package com.cynovia.unityplugins;

import com.cynovia.common.Common;
import com.cynovia.common.Log;

public class UnityPluginKakao {
	static {
		Log.Print("Created Kakao plugin.");
		Common.addActivityHandler(UnityPluginKakao.class);
	}
	
	/**
	 * Calling this empty static method makes the JVM initialize the class, which runs the static
	 * block once.
	 */
	public static void create() {
	}

	public static boolean sendLinkMessage(
		String	text,
		String	imguri, float imgWidth, float imgHeight,
		String	androidAppLinkText, String androidAppBtnText, String androidAppParams, String androidMarketParams, 
		String 	webLinkText, String webBtnText, String webParams)
	{
		return false;
	}

	public static void postPhoto( String message, String urlString ) {
	}

	public static void postNote( String message ) {
	}
}
