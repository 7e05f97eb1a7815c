/*
 * Connects the SDK's QQ login to the host's channel system as an IChannel singleton. initialize
 * reads the app ID from meta-data and creates the SDK object and a single login listener; every
 * other entry point checks that object first and returns an error result while it is null.
 * authenticate clears stored state and starts the login UI; its result comes back through
 * onActivityResult into loginListener, which hands it to the stored authenticateListener. signIn
 * saves a valid SDK session to ChannelDataManager and QQDataManager, autoSignIn restores the SDK
 * from those saved values, and signOut clears them.
 */
package com.quarotia.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarotia.Configuration;
import com.quarotia.Log;
import com.quarotia.QQ;
import com.quarotia.Result;
import com.quarotia.Session;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ChannelManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;
import com.quarotia.network.ChannelNetwork;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.plugin.IChannel;
import com.quarotia.storage.ChannelDataManager;
import com.quarotia.util.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQImpl implements IChannel {
	private static final String TAG = QQImpl.class.getName();
	private static final String VERSION = "1.0.1.4200.1";
	private static final String QQ_PACKAGE_NAME = "com.tencent.tauth.Tencent";
	private static final String QQ_APP_ID = "com.tencent.qq.AppId";
	private static final String QQ_SCOPE = "all";
	
	/**
	 * Null until initialize finds a non-empty app ID.
	 */
	private Tencent tencent = null;
	/**
	 * Built once in initialize and passed both to login and to onActivityResultData, so the two
	 * share one callback.
	 */
	private IUiListener loginListener = null;
	/**
	 * Holds the caller between authenticate and the asynchronous login callback; each callback
	 * branch sets it back to null after delivering, so one registration gets at most one result.
	 */
	private QQ.AuthenticateListener authenticateListener = null;
	
	/**
	 * The holder class is initialized on the first call, so the instance is created lazily and
	 * only once.
	 */
	public static QQImpl getInstance() {
		return QQImplHolder.instance;
	}
	
	private QQImpl() {	
		android.util.Log.i(TAG, "[Plug-in Version] QQ : " + VERSION);
	}
	
	/**
	 * Returns false only when there is no activity; a missing SDK class or app ID is logged but
	 * still returns true.
	 */
	public boolean checkConfiguration() {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.i(TAG, "Activity is null");
			return false;
		}
		
		if (!Utils.containsClass(QQ_PACKAGE_NAME)) {
			Log.i(TAG, "Not found QQ SDK");
		}
		
		String qqAppId = Utils.getMetaDataString(activity.getApplicationContext(), QQ_APP_ID);
		Log.v(TAG, "qqAppId " + qqAppId);
		if (TextUtils.isEmpty(qqAppId)) {
			Log.w(TAG, QQ_APP_ID + " is null or empty");
		}
		
		return true;
	}
	
	public void print() {
		if (!Utils.containsClass(QQ_PACKAGE_NAME)) {
			Log.i(TAG, "Not found QQ SDK");
			return;
		}
		// Fixed text; the SDK is not asked for its version.
		android.util.Log.i(TAG, "QQ SDK version : 3.1.2");
	}
	
	public void initialize() {
		if (!Utils.containsClass(QQ_PACKAGE_NAME)) {
			Log.i(TAG, "initialize fail: Not found QQ SDK");
			return;
		}
		
		Context applicationContext = ActivityManager.getInstance().getApplicationContext();
		if (applicationContext == null) {
			Log.i(TAG, "applicationContext is null");
			return;
		}
		
		String qqAppId = Utils.getMetaDataString(applicationContext, QQ_APP_ID);
		if (!TextUtils.isEmpty(qqAppId)) {
			// The login listener is created here and only here, so onActivityResult needs
			// initialize to have succeeded first.
			tencent = Tencent.createInstance(qqAppId, applicationContext);
			setLoginListener();
		} else {
			Log.w(TAG, QQ_APP_ID + " is null or empty");
			// Reset so that a repeated initialize without an app ID leaves the other methods
			// returning early.
			tencent = null;
		}
	}
	
	public void authenticate(final QQ.AuthenticateListener authenticateListener) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.i(TAG, "Activity is null");
			Result result = new Result(65538, "ZalvovanS SDK is not initialized : Activity is null");
			authenticateListener.onAuthenticated(result);
			return;
		}
		
		if (tencent == null) {
			Log.w(TAG, "qq sdk is not initialized");
			Result result = new Result(65538, "qq sdk is not initialized");
			authenticateListener.onAuthenticated(result);
			return;
		}
		
		// Clears the saved token, open ID and expiry values and logs the SDK out before a new
		// login; the empty listener ignores the outcome.
		signOut(new Session.DisconnectFromChannelListener() {
			public void onDisconnect(Result result) {
			}
		});
		// Must be stored before login, because the result arrives later through loginListener
		// rather than as a return value.
		this.authenticateListener = authenticateListener;
		// The host must forward activity results to onActivityResult, or loginListener is never
		// called.
		tencent.login(activity, QQ_SCOPE, loginListener);
	}
	
	public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity != null) {
			// isNewVersion also saves VERSION, so the version log is sent once after each version
			// change, not on every sign-in.
			if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
				QQLog.sendNewVersion("QQ", QQImpl.VERSION, ConfigurationImpl.getInstance().getGameCode());
			}
		}
		
		if (tencent == null) {
			Log.w(TAG, "qq sdk is not initialized");
			Result result = new Result(65538, "qq sdk is not initialized");
			connectToChannelListener.onConnect(result, new ArrayList<>());
			return;
		}

		Result result;
		// On a valid session the SDK's token, open ID and expiry are saved, then ChannelManager
		// looks up the player and answers the caller through the same listener.
		if (tencent.isSessionValid()) {
			String token = tencent.getAccessToken();
			String channelId = tencent.getOpenId();
			long expires = tencent.getExpiresIn();
			ChannelDataManager.setChannelToken(activity, getName(), token);
			ChannelDataManager.setConnectedChannelID(activity, getName(), channelId);
			// autoSignIn later compares this value with Utils.getCurrentTimeMillis(), treating it
			// as an absolute time.
			QQDataManager.setExpiresInLocal(activity, expires);
			ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), channelId, connectToChannelListener);
		} else {
			Log.w(TAG, "qq session is not valid");
			result = new Result(65538, "qq session is not valid");
			connectToChannelListener.onConnect(result, new ArrayList<>());
		}
	}
	
	public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity != null) {
			if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
				QQLog.sendNewVersion("QQ", QQImpl.VERSION, ConfigurationImpl.getInstance().getGameCode());
			}
		}
		
		if (tencent == null) {
			Log.w(TAG, "qq sdk is not initialized");
			Result result = new Result(65538, "qq sdk is not initialized");
			channelSignInListener.onChannelSignIn(result, getName());
			return;
		}
		
		// The expires_in string saved by loginListener is read too, because setAccessToken below
		// takes it rather than the long.
		long expires = QQDataManager.getExpiresInLocal(activity);
		String expiresIn = QQDataManager.getExpiresIn(activity);
		String token = ChannelDataManager.getChannelToken(activity, getName());
		String qqOpenId = ChannelDataManager.getConnectedChannelID(activity, getName());
		// -1 means the value was cleared by signOut or never stored; all three values must be
		// present to try a restore.
		if (expires != -1 && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(qqOpenId)) {
			long timeNow = Utils.getCurrentTimeMillis();

			// Strict comparison: with a stored expiry of 1000 and now 900 the session is restored;
			// at now 1000 it counts as expired.
			if (expires > timeNow) {
				tencent.setOpenId(qqOpenId);
				// Restores the SDK session from storage without showing a login UI.
				tencent.setAccessToken(token, expiresIn);
				Result result = new Result(0, "Success");
				channelSignInListener.onChannelSignIn(result, getName());
			} else {
				Result result = new Result(131074, "qq access_token is expired");
				channelSignInListener.onChannelSignIn(result, getName());
				// Clearing the stale values means the next autoSignIn sees expires == -1 and takes
				// the "not authenticated" branch instead of reporting expiry again.
				signOut(new Session.DisconnectFromChannelListener() {
					public void onDisconnect(Result result) {
					}
				});
			}
		} else {
			Result result = new Result(196609, "qq sdk is not authenticated");
			channelSignInListener.onChannelSignIn(result, getName());
		}
	}

	/**
	 * Clears the four stored values, logs the SDK out, then reports success; the listener may be
	 * null, and every branch checks it.
	 */
	public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
		Context applicationContext = ActivityManager.getInstance().getApplicationContext();
		if (applicationContext == null) {
			Log.i(TAG, "Activity is null");
			if (disconnectFromChannelListener != null) {
				Result result = new Result(65538, "qq sdk is not initialized");
				disconnectFromChannelListener.onDisconnect(result);
			}
			return;
		}
		
		if (tencent == null) {
			Log.w(TAG, "qq sdk is not initialized");
			if (disconnectFromChannelListener != null) {
				Result result = new Result(65538, "qq sdk is not initialized");
				disconnectFromChannelListener.onDisconnect(result);
			}
			return;
		}
		

		// Null for the expires_in string and -1 for the local expiry make QQDataManager delete
		// those keys.
		ChannelDataManager.setChannelToken(applicationContext, getName(), null);
		ChannelDataManager.setConnectedChannelID(applicationContext, getName(), null);
		QQDataManager.setExpiresIn(applicationContext, null);
		QQDataManager.setExpiresInLocal(applicationContext, -1);
		tencent.logout(applicationContext);
		if (disconnectFromChannelListener != null) {
			Result result = new Result(0, "Success");
			disconnectFromChannelListener.onDisconnect(result);
		}
	}
	
	/**
	 * Sends the stored open ID as the "qqOpenId" extra, together with the player, game, character,
	 * device and token values, to the session's "authUrl"; the server reply decides the result.
	 */
	public void setChannel(final String characterID, final String gameToken, final String playerID, final Session.ConnectToChannelListener connectToChannelListener) {
		Context applicationContext = ActivityManager.getInstance().getApplicationContext();
		String channelId = ChannelDataManager.getConnectedChannelID(applicationContext, getName());
		Map<String, String> additionalInfo = new HashMap<String, String>();
		additionalInfo.put("qqOpenId", channelId);
		
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			public void onReceive(Result result, String response) {
				// A failed request is passed on unchanged; only a successful response body is
				// parsed.
				if (result.isSuccess()) {
					try {
						JSONObject json = new JSONObject(response);
						// getInt and getString throw when a field is missing or of the wrong type,
						// which the catch turns into an error result carrying the exception
						// message.
						int resultCode = json.getInt("resultCode");
						String resultMessage = json.getString("resultMessage");
						int errorCode = json.getInt("errorCode");
						
						// Only resultCode 200 counts as success; otherwise the server's three
						// fields are joined into the error message.
						if (200 == resultCode) {
							result = new Result(0, "Success");		
						} else {
							result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
						}						
					} catch (JSONException e) {
						e.printStackTrace();
						result = new Result(196613, e.getMessage());
					}
				}
				// Reached on every path, so the caller gets exactly one callback per response,
				// always with an empty list.
				connectToChannelListener.onConnect(result, new ArrayList<>());
			}
		};
		
		String authUrl = SessionImpl.getInstance().getUrl("authUrl");
		String gameCode = Configuration.getGameCode();
		String sessionDeviceKey = SessionImpl.getInstance().getDeviceKey();
		String deviceId = Utils.getAndroidID(applicationContext);
		ChannelNetwork.setChannel(additionalInfo, authUrl, getCode(), playerID, gameCode, characterID, sessionDeviceKey, gameToken, deviceId, httpAsyncTaskListener);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!Utils.containsClass(QQ_PACKAGE_NAME)) {
			Log.i(TAG, "onActivityResult: Not found QQ SDK");
			return;
		}
		// Passes each activity result to the SDK with the shared login listener; authenticate
		// depends on this call.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}
	/**
	 * These lifecycle hooks do nothing for this channel.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
	}
	public void onDestroy() {
	}
	public void onPause() {
	}
	public void onResume() {
	}
	public void onStop() {
	}

	public boolean provideCancelOption() {
		return true;
	}
	public boolean provideOption() {
		return true;
	}
	
	/**
	 * Sent as the channel code to the auth server in setChannel and to the profile log.
	 */
	public String getCode() {
		return "16";
	}
	public String getIdKey() {
		return "qqOpenIdKey";
	}
	public String getName() {
		return "QQ";
	}
	
	public Tencent getTencent() {
		return tencent;
	}
	
	/**
	 * Needs an activity and a valid SDK session, then fetches user info asynchronously and wraps
	 * the JSON reply with the current player ID and open ID; failure paths pass an empty QQProfile
	 * rather than null.
	 */
	public void requestMyProfile(final QQ.RequestMyProfileListener requestMyProfileListener) {
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.i(TAG, "Activity is null");
			Result result = new Result(65538, "ZalvovanS SDK is not initialized : Activity is null");
			requestMyProfileListener.onReceived(result, new QQ.QQProfile());
			return;
		}
		
		if (tencent == null) {
			Log.w(TAG, "qq sdk is not initialized");
			if (requestMyProfileListener != null) {
				Result result = new Result(65538, "qq sdk is not initialized");
				requestMyProfileListener.onReceived(result, new QQ.QQProfile());
			}
			return;
		}
		
		if (tencent.isSessionValid()) {
			QQToken qqToken = tencent.getQQToken();
            UserInfo userInfo = new UserInfo(activity, qqToken);
            userInfo.getUserInfo(new IUiListener() {
				public void onComplete(Object response) {
					if (response != null && response instanceof JSONObject) {
						JSONObject values = (JSONObject) response;
						Log.d(TAG, "IUIListener.onComplete : " + values);
						String playerId = SessionImpl.getInstance().getPlayerID();
						String qqOpenId = tencent.getOpenId();
						QQ.QQProfile qqProfile = new QQ.QQProfile(playerId, qqOpenId, values);
						if (requestMyProfileListener != null) {
							Result result = new Result(0, "Success");
							requestMyProfileListener.onReceived(result, qqProfile);
						}
						// The profile log is sent only after a successful reply, and even when the
						// listener is null.
						String gameCode = ConfigurationImpl.getInstance().getGameCode();
						QQLog.getMyProfile(QQImpl.this.getCode(), gameCode);
					} else {
						Log.i(TAG, "IUIListener.onComplete : unknown object");
						if (requestMyProfileListener != null) {
							Result result = new Result(65538, "IUIListener.onComplete : unknown object");
							requestMyProfileListener.onReceived(result, new QQ.QQProfile());
						}
					}
				}

				public void onError(UiError uiError) {
					Log.w(TAG, "IUIListener.onError");
					if (uiError != null) {
						Log.w(TAG, "errorCode: " + uiError.errorCode + ", errorMessage: " + uiError.errorMessage);
						Log.w(TAG, "errorDetail: " + uiError.errorDetail);
					}
					
					if (requestMyProfileListener != null) {
						if (uiError != null) {
							// The SDK's own error code and message are passed on under the
							// "QQ_DOMAIN" domain instead of a fixed code.
							Result result = new Result("QQ_DOMAIN", uiError.errorCode, uiError.errorMessage);
							requestMyProfileListener.onReceived(result, new QQ.QQProfile());
						} else {
							Result result = new Result(65537, "IUIListener.onError : unknown error");
							requestMyProfileListener.onReceived(result, new QQ.QQProfile());
						}
					}
				}

				public void onCancel() {
					if (requestMyProfileListener != null) {
						Result result = new Result(131073, "qq getUserInfo canceled");
						requestMyProfileListener.onReceived(result, new QQ.QQProfile());
					}
				}
			});
		} else {
			Log.i(TAG, "qq session is not valid");
			if (requestMyProfileListener != null) {
				Result result = new Result(196609, "qq session is not valid");
				requestMyProfileListener.onReceived(result, new QQ.QQProfile());
			}
		}
	}
	
	/**
	 * Called only from initialize after the SDK object exists, since the callbacks dereference it.
	 */
	private void setLoginListener() {
		loginListener = new IUiListener() {			
			public void onComplete(Object response) {
				if (response != null && response instanceof JSONObject) {
					JSONObject values = (JSONObject) response;
					try {
						String token = values.getString("access_token");
						String expires = values.getString("expires_in");
						String openId = values.getString("openid");
						// The token is installed only when all three fields are non-empty; the
						// isSessionValid check below then decides success or failure.
						if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
							tencent.setAccessToken(token, expires);
							tencent.setOpenId(openId);
						}
						// the token itself is a secret and is not written to the log
						Log.d(TAG, "qq accessToken: " + (TextUtils.isEmpty(token) ? "empty" : "****"));
						Log.d(TAG, "qq expires: " + expires);
						Log.d(TAG, "qq openId: " + openId);
						
						if (tencent.isSessionValid()) {
							if (authenticateListener != null) {
								Result result = new Result(0, "Success");
								authenticateListener.onAuthenticated(result);
								authenticateListener = null;
							}
							
							// Saved only for a valid session; autoSignIn later passes this string
							// back to setAccessToken. A null activity makes QQDataManager skip the
							// write.
							QQDataManager.setExpiresIn(ActivityManager.getInstance().getActivity(), expires);
						} else {
							Log.i(TAG, "IUIListener.onComplete : empty result(token, expires, openId)");
							if (authenticateListener != null) {
								Result result = new Result(65538, "IUIListener.onComplete : empty result(token, expires, openId)");
								authenticateListener.onAuthenticated(result);
								authenticateListener = null;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (authenticateListener != null) {
							Result result = new Result(196613, e.getMessage());
							authenticateListener.onAuthenticated(result);
							authenticateListener = null;
						}
					}
				} else {
					Log.i(TAG, "IUIListener.onComplete : unknown object");
					if (authenticateListener != null) {
						Result result = new Result(65538, "IUIListener.onComplete : unknown object");
						authenticateListener.onAuthenticated(result);
						authenticateListener = null;
					}
				}
			}
			
			public void onError(UiError uiError) {
				Log.w(TAG, "IUIListener.onError");
				if (uiError != null) {
					Log.w(TAG, "errorCode: " + uiError.errorCode + ", errorMessage: " + uiError.errorMessage);
					Log.w(TAG, "errorDetail: " + uiError.errorDetail);
				}
				
				if (authenticateListener != null) {
					if (uiError != null) {
						Result result = new Result("QQ_DOMAIN", uiError.errorCode, uiError.errorMessage);
						authenticateListener.onAuthenticated(result);
						authenticateListener = null;
					} else {
						Result result = new Result(65537, "IUIListener.onError : unknown error");
						authenticateListener.onAuthenticated(result);
						authenticateListener = null;
					}
				}
			}
			
			public void onCancel() {
				Log.v(TAG, "IUIListener.onCancel");
				if (authenticateListener != null) {
					Result result = new Result(131073, "qq login canceled");
					authenticateListener.onAuthenticated(result);
					authenticateListener = null;
				}
			}
		};
	}
	
	/**
	 * Compares the stored version with VERSION and saves VERSION on any mismatch. Example: the
	 * first call reads the default "0.0.0.0000", stores "1.0.1.4200.1" and returns true; the next
	 * call reads it back and returns false.
	 */
	private boolean isNewVersion(Context context) {
		String oldVersion = QQDataManager.getVersion(context);
		if (!oldVersion.equals(VERSION)) {
			QQDataManager.setVersion(context, VERSION);
			return true;
		}
		return false;
	}
	
	private static class QQImplHolder {
		static final QQImpl instance= new QQImpl();
	}
}
