/*
 * Runs a lookup-then-act flow for a game. The flow fetches the game list from a server through
 * requestGameInfo and takes the entry for the configured market. If that package is installed,
 * showStartGameDialog builds a two-button dialog through showAskDialog on the UI thread; otherwise
 * the store URL is opened with an ACTION_VIEW intent. The static isShowPopup flag spans the whole
 * flow: showRunOrInstallGame sets it first, and every ending path clears it, so an overlapping
 * call is refused.
 */
package com.quarotia.uiview.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarotia.Configuration;
import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.analytics.ReferralReceiver;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtility {
	private static final String TAG = DialogUtility.class.getName();
	private static final String NM = "nm_";
	private static final String KIT = "common_web_view";
	/**
	 * Resource names are joined at class load, e.g. NETWORK_ERROR becomes
	 * nm_common_web_view_network_error, and are resolved by name at run time through Utils, so a
	 * renamed resource must be renamed here too.
	 */
	private static final String NETWORK_ERROR = NM+KIT+"_network_error";
	private static final String LAYOUT_CONFIRM = NM+KIT+"_confirm";
	private static final String START_GAME_CONFIRM = NM+KIT+"_start_game_confirm";
	private static final String START_GAME_CANCEL = NM+KIT+"_start_game_cancel";
	private static final String START_GAME_DESC = NM+KIT+"_start_game_desc";
	
	/**
	 * volatile so that a write from one thread is seen by any other thread that reads the gate.
	 */
	public volatile static boolean isShowPopup;
	/**
	 * Records which button closed the dialog; it stays false for any close other than the right
	 * button, such as back, so that close counts as negative.
	 */
	public volatile static boolean isPositive;

	private static void showErrorToast(final Activity activity) {
		if(activity == null) {
			return;
		}
		// Posted to the UI thread so the toast works whatever thread the caller runs on.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				int strId = Utils.getResourceId(activity.getApplicationContext(), "string", NETWORK_ERROR);
				String msg = activity.getApplicationContext().getResources().getString(strId);
	
		        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	private static void showAskDialog(final Activity activity, String message, String positive,
			String negative,
			final DialogInterface.OnClickListener onPositiveListener,
			final DialogInterface.OnClickListener onNegativeListener) {
		final Dialog dialog = new Dialog(activity);
		// Window features must be requested before setContentView adds content, so this order
		// cannot be swapped.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(Utils.getLayoutId(activity.getApplicationContext(), LAYOUT_CONFIRM));
		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000ff00));
		
		// 메시지 내용 설정
		TextView text = (TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"));
		text.setText(message);
		// 오른쪽 버튼
		Button rightButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
		rightButton.setText(positive);
		// Buttons only record the choice and cancel; the chosen listener runs later from the
		// dismiss listener, which also fires on back or an outside touch.
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPositive = true;
				dialog.cancel();
			}
		});
		// 왼쪽 버튼
		Button leftButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));
		leftButton.setText(negative);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isPositive = false;
				dialog.cancel();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface aDialogInterface) {
				// Both listeners get which = 0, so the choice is taken from isPositive here; both
				// flags are then reset for every kind of close.
				if (isPositive) {
					onPositiveListener.onClick(aDialogInterface, 0);
				} else {
					onNegativeListener.onClick(aDialogInterface, 0);
				}
				isPositive = false;
				isShowPopup = false;
			}
		});
		dialog.show();
	}

	private static void showStartGameDialog(final Activity activity, final String packageName,
			final Runnable runnable) {
		final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				// getLaunchIntentForPackage returns null for a package with no launcher activity;
				// then nothing starts, but the gate is still cleared.
				Intent intent = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
				if (intent != null) {
					activity.startActivity(intent);
				}
				isShowPopup = false;
			}
		};

		final DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				if (runnable != null) {
					runnable.run();
				}
				isShowPopup = false;
			}
		};
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				int strId;
				//Message
				strId = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_DESC);
				String msg = activity.getApplicationContext().getResources().getString(strId);
				//Positive
				strId = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CONFIRM);
				String positiveMsg = activity.getApplicationContext().getResources().getString(strId);
				//Negative
				strId = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CANCEL);
				String negativeMsg = activity.getApplicationContext().getResources().getString(strId);
				
				showAskDialog(activity, msg, positiveMsg, negativeMsg, positive, negative);
				// dialog.show() returns without waiting for a choice, so this set runs before the
				// dismiss listener can clear the flag.
				isShowPopup = true;
			}
		});
	}

	public static void showRunOrInstallGame(final Activity activity, final String baseUrl,
			final String gameCode, final int eventType, final Runnable aNotRunnable) {
		if(activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}
		// Set before the request is sent, so a call made during the network wait is refused as
		// well.
		if (isShowPopup) {
			Log.d(TAG, "Already popup is showing");
			return;
		}
		isShowPopup = true;
		requestGameInfo(baseUrl, gameCode, new HttpAsyncTask.HttpAsyncTaskListener() {

			public void onReceive(Result res, String response) {
				if (!res.isSuccess()) {
					showErrorToast(activity);
					isShowPopup = false;
					return;
				}
				try {
					JSONObject obj = new JSONObject(response);
					JSONArray gameInfoArray = obj.getJSONArray("games");

					String bindMarketType = Configuration.getMarket();
					
					String referralURL = "";
					String packageName = "";
					
					// Takes the first entry whose storeName equals the market ignoring case, e.g.
					// market google matches GOOGLE; an entry without storeName makes getString
					// throw, which lands in the JSONException catch.
					for (int i = 0; i < gameInfoArray.length(); i++) {
						JSONObject gameInfoObj = gameInfoArray.getJSONObject(i);
						String storeName = gameInfoObj.getString("storeName");
						if (bindMarketType.equalsIgnoreCase(storeName)) {
							referralURL = gameInfoObj.optString("marketUrl");
							Log.v(TAG, "marketUrl : " + referralURL);
							packageName = gameInfoObj.optString("packageName");
							Log.v(TAG, "packageName : " + packageName);
							break;
						}
					}
					// optString yields an empty string for a missing field, so both "no matching
					// store" and "match without packageName" end here.
					if(TextUtils.isEmpty(packageName)) {
						Log.w(TAG, "packageName is null or empty. check server response : storeName("+bindMarketType+")");
						showErrorToast(activity);
						isShowPopup = false;
						return;
					}
					
					boolean isInstalled = Utils.isInstalledPackage(activity.getApplicationContext() ,packageName);
					if (isInstalled) {
						showStartGameDialog(activity, packageName, aNotRunnable);
					} else {
						// Any failure building or opening the referral URL is only printed; the
						// gate is released either way.
						try {
							referralURL = ReferralReceiver.makeReferralUrl(referralURL, eventType);
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(referralURL));
							activity.startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
						isShowPopup = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showErrorToast(activity);
					isShowPopup = false;
				}
			}

		});
	}

	private static void requestGameInfo(String baseUrl, String gameCode,
			HttpAsyncTask.HttpAsyncTaskListener httpTaskListener) {

		// URI is baseUrl + /games/market/ + gameCode, e.g. base B and code G give
		// B/games/market/G; no separator is added or checked.
		StringBuffer requestURI = new StringBuffer();
		requestURI.append(baseUrl);
		requestURI.append("/games/market/");
		requestURI.append(gameCode);

		HashMap<String, String> headers = new HashMap<String, String>();

		HttpAsyncTask gameInfoRequest = new HttpAsyncTask(requestURI.toString(), "GET");
		Log.d(TAG, "requestGameInfo");
		// Sent with an empty header map; the listener's onReceive gets the Result and the response
		// body.
		gameInfoRequest.execute(headers, httpTaskListener);
	}
}
