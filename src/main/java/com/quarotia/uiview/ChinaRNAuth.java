/*
 * Singleton plug-in that either asks a server how many real-name authentications a player has or
 * opens a web dialog where the player authenticates. Both static entry points wrap the caller's
 * listener so every result is logged before it is forwarded. They then check, in order, the game
 * token, the channel name, the channel, its code and its channel ID, and report the first failure.
 * The base URL is the session's "chinaAuthenticateUrl", or a constant when that is empty. The
 * dialog path builds a query URL and hands it to the instance show, which sets cookies and
 * orientation on the UI thread.
 */
package com.quarotia.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.UIView;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ChannelManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.IChannel;
import com.quarotia.plugin.IUIView;
import com.quarotia.uiview.chinarnauth.ChinaRNAuthDataManager;
import com.quarotia.uiview.chinarnauth.ChinaRNAuthDialog;
import com.quarotia.uiview.chinarnauth.ChinaRNAuthLog;
import com.quarotia.uiview.chinarnauth.ChinaRNAuthNetwork;
import com.quarotia.util.CookieHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChinaRNAuth implements IUIView {
	/**
	 * Static, so setLocation on the instance overwrites it for everyone; the gravity argument is
	 * ignored.
	 */
	public static int CHINA_REAL_NAME_AUTH;

	private static final String TAG = ChinaRNAuth.class.getName();
	private static final String RN_AUTH_URL_REAL = "https://accounts.example";
	private static final String VERSION = "1.0.0.4200.4";
	/**
	 * Only the latest dialog is kept; each show replaces it, so close and onDestroy can dismiss
	 * only that one.
	 */
	private ChinaRNAuthDialog chinaRNAuthDialog;
	/**
	 * Stays null until setConfiguration; show then falls back to a default built by the Builder.
	 */
	private CustomerSupportViewConfiguration configuration;

	@Override
	public void setLocation(int location, int gravity) {
		CHINA_REAL_NAME_AUTH = location;
	}

	public static abstract interface ShowAuthenticationListener {
		public abstract void onShow(Result result);
	}

	public static abstract interface CheckAuthenticationListener {
		public abstract void onCheck(Result result, int authenticationCount);
	}


	/**
	 * This overload never shows anything: it logs warnings and calls onFailed when a listener is
	 * given, pointing callers to the channel-name variant.
	 */
	public void show(int channel, @Nullable UIView.UIViewListener listener) {
		Log.w(TAG, "channelCode is required");
		Log.w(TAG, "Use show(String channelName, UIViewListener listener) API");

		if (listener != null) {
			listener.onFailed();
		}
	}

	public void close() {
		if (chinaRNAuthDialog != null) {
			if (chinaRNAuthDialog.isShowing()) {
				chinaRNAuthDialog.dismiss();
			}
		}
	}

	public void onDestroy() {
		if (chinaRNAuthDialog != null) {
			if (chinaRNAuthDialog.isShowing()) {
				chinaRNAuthDialog.dismiss();
			}
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Forwarded only while the dialog is on screen.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (chinaRNAuthDialog != null) {
			if (chinaRNAuthDialog.isShowing()) {
				chinaRNAuthDialog.onConfigurationChanged();
			}
		}
	}

	public void onInitializedSession() {
	}

	public void onUpdatedSession(int status) {
	}

	@Override
	public void onCreatedSession() {
		// isNewVersion also saves VERSION, so the log is sent only on the first session creation
		// after the stored version differs.
		if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
			ChinaRNAuthLog.sendNewVersion("ChinaRNAuth", VERSION, ConfigurationImpl.getInstance().getGameCode());
		}
	}

	public void onSignedSession() {
	}

	private ChinaRNAuth() {
        android.util.Log.i(TAG, "[Plug-in Version] ChinaRNAuth : " + VERSION);
	}

	public static ChinaRNAuth getInstance() {
		return ChinaRNAuthHolder.instance;
	}

	/**
	 * Holder idiom: the instance is built when getInstance first loads this class, and the JVM's
	 * class initialization makes that thread-safe.
	 */
	private static class ChinaRNAuthHolder {
		static final ChinaRNAuth instance = new ChinaRNAuth();
	}

	private boolean isNewVersion(Context context) {
		String lastVersion = ChinaRNAuthDataManager.getVersion(context);
		if (!lastVersion.equals(VERSION)) {
			ChinaRNAuthDataManager.setVersion(context, VERSION);
			return true;
		} else {
			return false;
		}
	}

	public void setConfiguration(CustomerSupportViewConfiguration configuration) {
		this.configuration = configuration;
	}

	public void show(final Activity activity, final String url, final ShowAuthenticationListener showAuthenticationListener) {
		if (configuration == null) {
			configuration = new CustomerSupportViewConfiguration.Builder().build();
		}

		// All dialog and orientation work happens on the activity's UI thread, so show may be
		// called from any thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Map<String, String> cookies = SessionImpl.getInstance().getCommonCookies();

				// Session cookies are applied before the dialog is created with the URL.
				CookieHelper.setZalvovanCookies(activity, cookies);

				// Saved before any change so the dismiss listener can restore it; a
				// portrait-locked activity switched to SENSOR goes back to portrait when the
				// dialog closes.
				final int requestedOrientation = activity.getRequestedOrientation();

				if (configuration.isUseRotation()) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

				chinaRNAuthDialog = new ChinaRNAuthDialog(activity, url, configuration, showAuthenticationListener);
				chinaRNAuthDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (configuration.isUseRotation()) {
							activity.setRequestedOrientation(requestedOrientation);
						}
					}
				});
				chinaRNAuthDialog.show();
			}
		});
	}

	public static void checkAuthentication(String channelName, final CheckAuthenticationListener listener) {
		String param = "Parameters\nchannelName : " + channelName + ", listener : " + listener;
		Log.APICalled("void ChinaRNAuth.checkAuthentication()", param);
		Log.d(TAG, param);
		// Every outcome below, including early failures, passes through this wrapper; the caller's
		// listener is skipped when null.
		final CheckAuthenticationListener checkAuthenticationListener = new CheckAuthenticationListener() {
			public void onCheck(Result result, int authenticationCount) {
				String log = result.toString();
				Log.d(TAG, "checkAuthentication_callback " + log);
				Log.APICallback("void ChinaRNAuth.checkAuthentication()", log);

				if (listener != null)
					listener.onCheck(result, authenticationCount);
			}
		};
		String gameToken = SessionImpl.getInstance().getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
			// Failures report a count of -1 so they cannot be read as a real count, which is zero
			// or more.
			checkAuthenticationListener.onCheck(new Result(196609, -6401001, "gameToken is null"), -1);

			return;
		}

		if (TextUtils.isEmpty(channelName)) {
			checkAuthenticationListener.onCheck(new Result(196610, -6401100, "channelName is null"), -1);

			return;
		}

		// An unknown channel and a channel without a code produce the same error.
		IChannel channel = ChannelManager.getInstance().getChannel(channelName);
		if (channel == null) {
			checkAuthenticationListener.onCheck(new Result(196610, -6401101, "not supported channel"), -1);

			return;
		}

		String channelCode = channel.getCode();
		if (TextUtils.isEmpty(channelCode)) {
			checkAuthenticationListener.onCheck(new Result(196610, -6401101, "not supported channel"), -1);

			return;
		}

		String channelID = ChannelManager.getInstance().getChannelID(channelName);
		if (TextUtils.isEmpty(channelID)) {
			checkAuthenticationListener.onCheck(new Result(196610, -6401102, "channelID is null"), -1);

			return;
		}

		String url = SessionImpl.getInstance().getUrl("chinaAuthenticateUrl");

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "chinaAuthenticateUrl is null. Use Default real url");
            url = RN_AUTH_URL_REAL;
        }

		// Transport success is not enough: the JSON must carry resultCode 200, and the count then
		// comes from resultData.totalCnt. Any other code is passed on with the server's message. A
		// missing field or a malformed body throws JSONException and becomes an error result with
		// count -1.
		ChinaRNAuthNetwork.checkAuthentication(url, channelCode, channelID, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				Log.d(TAG, result.toString());
				Log.d(TAG, response);

				if (result.isSuccess()) {
					try {
						JSONObject object = new JSONObject(response);
						int resultCode = object.getInt("resultCode");
						String resultMessage = object.optString("resultMessage");

						if (resultCode == 200) {
							JSONObject resultData = object.getJSONObject("resultData");
							int authenticationCount = resultData.getInt("totalCnt");
							// On success the transport Result is forwarded unchanged, together
							// with the parsed count.
							checkAuthenticationListener.onCheck(result, authenticationCount);
						} else {
							Result errorResult = new Result(65538, resultCode, resultMessage);
							checkAuthenticationListener.onCheck(errorResult, -1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Result errorResult = new Result(196613, -6401004, e.getMessage());

						checkAuthenticationListener.onCheck(errorResult, -1);
					}
				} else {
					// A transport failure is forwarded as is, with count -1.
					checkAuthenticationListener.onCheck(result, -1);
				}
			}
		});
	}
	public static void show(String channelName, final ShowAuthenticationListener listener) {
		String param = "Parameters\nchannelName : " + channelName + ", listener : " + listener;
		Log.APICalled("void ChinaRNAuth.show()", param);
		Log.d(TAG, param);
		final ShowAuthenticationListener showAuthenticationListener = new ShowAuthenticationListener() {
			public void onShow(Result result) {
				String log = result.toString();
				Log.d(TAG, "show_callback " + log);
				Log.APICallback("void ChinaRNAuth.show()", log);

				if (listener != null)
					listener.onShow(result);
			}
		};

		// Only this entry point checks the Activity, and it does so first, because the dialog
		// needs one.
		Activity activity = ActivityManager.getInstance().getActivity();

		if (activity == null) {
			showAuthenticationListener.onShow(new Result(196610, -6402003, "Activity is null"));

			return;
		}

		String gameToken = SessionImpl.getInstance().getGameToken();
		if (TextUtils.isEmpty(gameToken)) {
			showAuthenticationListener.onShow(new Result(196609, -6402001, "gameToken is null"));

			return;
		}

		if (TextUtils.isEmpty(channelName)) {
			showAuthenticationListener.onShow(new Result(196610, -6402100, "channelName is null"));

			return;
		}

		IChannel channel = ChannelManager.getInstance().getChannel(channelName);
		if (channel == null) {
			showAuthenticationListener.onShow(new Result(196610, -6402101, "not supported channel"));

			return;
		}

		String channelCode = channel.getCode();
		if (TextUtils.isEmpty(channelCode)) {
			showAuthenticationListener.onShow(new Result(196610, -6402101, "not supported channel"));

			return;
		}

		String channelID = ChannelManager.getInstance().getChannelID(channelName);
		if (TextUtils.isEmpty(channelID)) {
			showAuthenticationListener.onShow(new Result(196610, -6402102, "channelID is null"));

			return;
		}

		String url = SessionImpl.getInstance().getUrl("chinaAuthenticateUrl");
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "chinaAuthenticateUrl is null. Use Default real url");
            url = RN_AUTH_URL_REAL;
        }
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String playerId = SessionImpl.getInstance().getPlayerID();
		// With base "U", token "t", code "c", ID "i", game "g" and player "p" this gives
		// "U/authentication?gameToken=t&channelCode=c&channelUserKey=i&gameCode=g&playerId=p"; the
		// values are appended as they are.
		url += "/authentication?gameToken=" + gameToken + "&channelCode=" + channelCode + "&channelUserKey=" + channelID
				+ "&gameCode=" + gameCode + "&playerId=" + playerId;
		// Hands off to the singleton's instance show, which owns the dialog.
		getInstance().show(activity, url, showAuthenticationListener);
	}

	public static void setViewConfiguration(CustomerSupportViewConfiguration configuration) {
		// configuration must be non-null, since toString is called on it for logging; it is kept
		// on the singleton for later show calls.
		String param = "Parameters\nconfiguration : " + configuration.toString();
		Log.APICalled("void ChinaRNAuth.setViewConfiguration()", param);
		Log.d(TAG, param);
		getInstance().setConfiguration(configuration);
	}
}
