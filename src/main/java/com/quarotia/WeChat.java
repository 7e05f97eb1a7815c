/*
 * Static entry points for sign-in and profile fetch that delegate to the WeChatImpl singleton and
 * expose its IWXAPI handle. Each request logs its listener and checks that ActivityManager holds
 * an activity; if not, it answers at once with a failure Result, plus an empty profile for the
 * profile request. Otherwise a wrapper listener logs the outcome and hands it to the caller's
 * listener through runOnUiThread on the captured activity, so caller callbacks run on that
 * activity's UI thread.
 */
package com.quarotia;

import android.app.Activity;

import com.quarotia.core.ActivityManager;
import com.quarotia.wechat.WeChatImpl;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class WeChat {

	public static final String CHANNEL_NAME = "WeChat";
	
	private static final String TAG = WeChat.class.getName();
	
	/**
	 * Holds the player ID, open ID and user info JSON. The no-argument constructor starts with
	 * empty strings and an empty JSONObject, while the three-argument constructor stores whatever
	 * it is given, null included.
	 */
	public static class WeChatProfile {
		
		public WeChatProfile() {
			playerID = "";
			openID = "";
			userInfo = new JSONObject();
		}
		
		public WeChatProfile(String playerID, String openID, JSONObject userInfo) {
			this.playerID = playerID;
			this.openID = openID;
			this.userInfo = userInfo;
		}
		
		private String playerID = "";
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}
		public String getPlayerID() {
			return playerID;
		}
		
		private String openID = "";
		public void setOpenID(String openID) {
			this.openID = openID;
		}
		public String getOpenID() {
			return openID;
		}
		
		private JSONObject userInfo = new JSONObject();
		public void setUserInfo(JSONObject userInfo) {
			this.userInfo = userInfo;
		}
		public JSONObject getUserInfo() {
			return userInfo;
		}
		
		/**
		 * userInfo is appended through JSONObject's own toString, so the full JSON shows up in log
		 * lines.
		 */
		@Override
		public String toString() {
			return new StringBuffer("WeChatProfile{")
					.append("playerID=").append(playerID)
					.append(",openID=").append(openID)
					.append(",userInfo=").append(userInfo)
					.toString();
		}
		
	}
	
	public static interface AuthenticateListener {
		public void onAuthenticated(Result result);
	}

	public static interface RequestMyProfileListener {
		public void onReceived(Result result, WeChatProfile profile);
	}
	
	public static void authenticate(final AuthenticateListener listener) {
		final String methodName = "void WeChat.authenticate()";
		Log.APICalled(
				methodName,
				"Parameters" + "\n" +
				"listener : " + listener);
		Log.d(
				TAG,
				"Parameters" + "\n" +
				"listener : " + listener);

		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			// requestMyProfile uses the same code and message for a missing activity. Here the
			// listener is called synchronously on the caller's thread.
			Result result = new Result(196610, "Activity is null");
			Log.d(TAG, "authenticate_callback " + result.toString());
			Log.APICallback(methodName, result.toString());
			if (listener != null) {
				listener.onAuthenticated(result);
			}
			return;
		}
		
		AuthenticateListener impListener = new AuthenticateListener() {
			@Override
			public void onAuthenticated(final Result result) {
				Log.d(TAG, "authenticate_callback " + result);
				Log.APICallback(methodName, result + "");
				if (listener != null) {
					// Delivery uses the activity read when authenticate was called, not whatever
					// ActivityManager holds when the result arrives.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onAuthenticated(result);
						}
					});
				}
			}
		};

		WeChatImpl.getInstance().authenticate(impListener);
	}
	
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		final String methodName = "void WeChat.requestMyProfile()";
		Log.APICalled(
				methodName,
				"Parameters" + "\n" +
				"listener : " + listener);
		Log.d(
				TAG,
				"Parameters" + "\n" +
				"listener : " + listener);

		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result result = new Result(196610, "Activity is null");
			// This profile is only logged; the listener receives a second, separate empty
			// WeChatProfile.
			WeChatProfile profile = new WeChatProfile();
			String str = result + "\n" + "profile : " + profile;
			Log.d(TAG, "requestMyProfile_callback " + str);
			Log.APICallback(methodName, str);
			if (listener != null) {
				listener.onReceived(result, new WeChatProfile());
			}
			return;
		}
		
		RequestMyProfileListener impListener = new RequestMyProfileListener() {
			@Override
			public void onReceived(final Result result, final WeChatProfile profile) {
				String str = result + "\n" + "profile : " + profile;
				Log.d(TAG, "requestMyProfile_callback " + str);
				Log.APICallback(methodName, str);
				if (listener != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							listener.onReceived(result, profile);
						}
					});
				}
			}
		};

		WeChatImpl.getInstance().requestMyProfile(impListener);
	}
	
	/**
	 * Delegates straight to WeChatImpl with no activity check, and logs only the call, not the
	 * returned handle.
	 */
	public static IWXAPI getWxapi() {
		final String methodName = "void WeChat.getWxapi()";
		Log.APICalled(methodName, "");
		return WeChatImpl.getInstance().getWxapi();
	}
}
