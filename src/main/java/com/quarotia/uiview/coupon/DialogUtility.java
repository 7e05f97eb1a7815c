/*
 * Looks up a game by code and either offers to start it or opens its store page.
 * showRunOrInstallGame raises the static isShowPopup gate and requests the game list via
 * requestGameInfo. It then picks the entry for the configured market and branches on whether the
 * package is installed. The installed branch shows a two-button dialog built on the UI thread by
 * showStartGameDialog and showAskDialog; the other branch opens the store URL. Each path that ends
 * the flow lowers the gate again.
 */
package com.quarotia.uiview.coupon;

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
	private static final String KIT = "coupon";
	/**
	 * Names are joined from parts, e.g. NETWORK_ERROR becomes nm_coupon_network_error, and are
	 * resolved by name at run time through Utils.
	 */
	private static final String NETWORK_ERROR = NM+KIT+"_network_error";
	private static final String LAYOUT_CONFIRM = NM+KIT+"_confirm";
	private static final String START_GAME_CONFIRM = NM+KIT+"_start_game_confirm";
	private static final String START_GAME_CANCEL = NM+KIT+"_start_game_cancel";
	private static final String START_GAME_DESC = NM+KIT+"_start_game_desc";
	
	/**
	 * Gate shared by the whole flow; volatile so a write on one thread is seen by the others that
	 * read it.
	 */
	public volatile static boolean isShowPopup;
	/**
	 * True only after the right button; any other close, including back or an outside touch,
	 * leaves it false and takes the negative path.
	 */
	public volatile static boolean isPositive;

	private static void showErrorToast(final Activity activity) {
		if(activity == null) {
			return;
		}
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
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(Utils.getLayoutId(activity.getApplicationContext(), LAYOUT_CONFIRM));
		
		// Window background is replaced before show so the layout draws without the default dialog
		// frame behind it.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000ff00));
		
		// 메시지 내용 설정
		TextView text = (TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"));
		text.setText(message);
		// 오른쪽 버튼
		Button rightButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
		rightButton.setText(positive);
		// Buttons only record the choice and cancel; the dismiss listener decides which callback
		// runs, so every close goes through one place.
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
				// The callback is chosen from isPositive because both get which = 0; the resets
				// below end the flow however the dialog closed.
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
				// A package without a launcher activity yields null here; nothing starts, but the
				// gate is still lowered.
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
				// Runs after showAskDialog returns, which is before any click, since show() does
				// not block.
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
		// Refuses a call while an earlier lookup or dialog is open; the flag is raised before the
		// request so the network wait is covered too.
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
					
					// First entry whose storeName equals the market ignoring case wins, e.g.
					// market google matches Google; an entry missing storeName throws into the
					// JSONException catch.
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
					// Reached both when no store matched and when the match had no packageName,
					// since optString gives an empty string for a missing field.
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
						// A failure making the referral URL or starting the viewer is only
						// printed; the gate is lowered either way.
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

		// Joins baseUrl, /games/market/ and gameCode with no separator check, e.g. base B and code
		// G give B/games/market/G.
		StringBuffer requestURI = new StringBuffer();
		requestURI.append(baseUrl);
		requestURI.append("/games/market/");
		requestURI.append(gameCode);

		HashMap<String, String> headers = new HashMap<String, String>();

		HttpAsyncTask gameInfoRequest = new HttpAsyncTask(requestURI.toString(), "GET");
		Log.d(TAG, "requestGameInfo");
		// An empty header map is sent; the listener's onReceive gets the Result and body.
		gameInfoRequest.execute(headers, httpTaskListener);
	}
}
