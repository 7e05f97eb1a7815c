/*
 * Two static lookups, each logged on call and on return: the time zone string from Utils, and a
 * device key read as the Android ID of the application context held by ActivityManager.
 */
package com.quarotia;

import android.content.Context;

import com.quarotia.core.ActivityManager;
import com.quarotia.util.Utils;

public class Util {

	private static final String TAG = Util.class.getName();

	public static String getTimeZone() {
		String methodName = "String Util.getTimeZone()";
		Log.APICalled(methodName, null);

		String timeZone = Utils.getTimeZoneOnLog();
		
		String returnString = "timeZone : " + timeZone;
		Log.d(TAG, returnString);
		Log.APIReturn(methodName, returnString);

		return timeZone;

	}

	public static String getNMDeviceKey() {
		String methodName = "String Util.getNMDeviceKey()";
		Log.APICalled(methodName, null);

		Context context = ActivityManager.getInstance().getApplicationContext();
		// Returns null, and logs that null return, when no application context has been stored
		// yet; no lookup is attempted.
		if (context == null) {
			Log.e(TAG, "context is null");
			Log.w(TAG, "Maybe Session.createSession(Activity activity) not called");
			Log.APIReturn(methodName, null);
			return null;
		}

		String nmDeviceKey = Utils.getAndroidID(context);
		
		String returnString = "NMDeviceKey : " + nmDeviceKey;
		Log.d(TAG, returnString);
		Log.APIReturn(methodName, returnString);

		return nmDeviceKey;
	}
}
