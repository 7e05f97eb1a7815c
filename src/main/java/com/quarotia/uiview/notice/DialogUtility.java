/*
 * Looks up another game for the current store, then either offers to launch it when it is
 * installed or opens its store page through a referral URL. showRunOrInstallGame fetches the game
 * list through requestGameInfo and picks the entry for this store. For an installed game it hands
 * off to showStartGameDialog, which loads the texts on the UI thread and builds the two-button
 * dialog in showAskDialog. The static isShowPopup flag is shared by all these paths: it is set
 * before the request so that a second call returns early, and each finishing path (error toast,
 * store link, dialog dismissal) clears it again.
 */
package com.quarotia.uiview.notice;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Popup 윈도우를 띄우는 클래스
 *
 */
public class DialogUtility {
	
	private static final String TAG = DialogUtility.class.getName();
	
	/**
	 * Prefixes for resource names that are looked up by name at runtime; for example,
	 * START_GAME_DESC becomes "nm_notice_start_game_desc", which is passed to Utils.getResourceId.
	 */
	private static final String NM = "nm_";
	private static final String KIT = "notice";

	/** 2button Popup Layout */
	private static final String LAYOUT_CONFIRM = NM 
			+ "notice_confirm";
	
	// string resources for notice kit
	private static final String START_GAME_DESC = NM + KIT + "_" + "start_game_desc";
	private static final String START_GAME_CONFIRM = NM + KIT + "_" + "start_game_confirm";
	private static final String START_GAME_CANCEL = NM + KIT + "_" + "start_game_cancel";
	private static final String NETWORK_ERROR = NM + KIT + "_" + "network_error";
	
	/**
	 * True from the moment showRunOrInstallGame accepts a request until that flow ends; volatile
	 * so that a write from any thread is seen by the next check.
	 */
	public static volatile boolean isShowPopup = false;
	
	/**
	 * Records which button was pressed so the dismiss listener can choose between the two
	 * listeners; it is reset to false after each dismissal, so closing without a button press
	 * counts as the left choice.
	 */
	public static volatile boolean isPositive = false;

	/**
	 * A null activity shows nothing; otherwise the toast is posted to the UI thread so this can be
	 * called from the network callback.
	 */
	private static void showErrorToast(final Activity activity) {
		if (activity == null) {
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {		
				int resId = Utils.getResourceId(activity.getApplicationContext(), "string", NETWORK_ERROR);
				String errorText = activity.getApplicationContext().getResources().getString(resId);
				Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 범용 Popup
	 * @param activity
	 * @param desc
	 * @param rightBtnTxt
	 * @param leftBtnTxt
	 * @param rightListener
	 * @param leftListener
	 */
	private static void showAskDialog(final Activity activity, final String desc, final String rightBtnTxt,
			final String leftBtnTxt, final DialogInterface.OnClickListener rightListener,
			final DialogInterface.OnClickListener leftListener) {
		
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is resolved by name, so LAYOUT_CONFIRM must match a layout resource bundled
		// with the app.
		dialog.setContentView(Utils.getLayoutId(activity.getApplicationContext(), LAYOUT_CONFIRM));
		// fully transparent background (alpha 0)
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		((TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"))).setText(desc);
		
		// The buttons only record the choice and cancel the dialog; the real work runs in the
		// dismiss listener, so every way of closing goes through one place.
		Button rightButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
		rightButton.setText(rightBtnTxt);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPositive = true;
				dialog.cancel();
			}
		});

		Button leftButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));
		leftButton.setText(leftBtnTxt);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPositive = false;
				dialog.cancel();
			}
		});

		// Runs after a button press and also after a cancel by the back key or an outside touch;
		// in those cases isPositive is false, so leftListener is chosen, and both listeners must
		// be non-null.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isPositive) {
					// The which argument is passed as 0; the listeners in this class do not read
					// it.
					rightListener.onClick(dialog, 0);
				} else {
					leftListener.onClick(dialog, 0);
				}
				isPositive = false;
				isShowPopup = false;
			}
		});

		dialog.show();
	}
	
	/***
	 * 게임 실행 팝업을 띄운다.
	 * 
	 * @param activity		부모 액티비티
	 * @param packageName	게임 패키지 명
	 * @param cancelTask	취소 버튼을 누르거나, 무시하는 경우 실행될 작업
	 */
	private static void showStartGameDialog(final Activity activity, final String packageName,
			final Runnable cancelTask) {

		// getLaunchIntentForPackage gives null when the package has no launcher activity, and in
		// that case nothing is started.
		final DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);

				if (intent != null) {
					activity.startActivity(intent);
				}
				isShowPopup = false;
			}
		};

		// Reached by the left button and by any close that does not go through the right button,
		// so cancelTask also covers a dialog that is dismissed.
		final DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (cancelTask != null) {
					cancelTask.run();
				}
				isShowPopup = false;
			}
		};

		// Dialog creation and resource lookup run on the UI thread, because the caller may be a
		// network callback.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				int descResId = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_DESC);
				String desc = activity.getApplicationContext().getResources().getString(descResId);

				int positiveTxtResId = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CONFIRM);
				String positiveTxt = activity.getApplicationContext().getResources().getString(positiveTxtResId);

				int negativeResId = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CANCEL);
				String negativeTxt = activity.getApplicationContext().getResources().getString(negativeResId);
				showAskDialog(activity, desc, positiveTxt, negativeTxt, rightListener, leftListener);
				// Set again after the dialog is shown, keeping the flag true while it is on
				// screen; the dismiss listener clears it.
				isShowPopup = true;
			}
		});
	}
	
	/***
	 * 설치 여부에 따라 다른 팝업을 띄우거나, 설치되지 않은 경우 마켓으로 링크를 보낸다.
	 * 
	 * @param activity			현재 부모 액티비티 객체
	 * @param baseUrl			게임 정보를 받아오기 위한 기본 URL
	 * @param marketCode		게임을 swap하기 위해 게임정보를 얻으려는 swap 대상의 마켓코드 
	 * @param cancelTask		취소 버튼을 누르거나, 무시하는 경우 실행될 작업
	 */
	public static void showRunOrInstallGame(final Activity activity, final String baseUrl,
			final String marketCode, final int adKey, final Runnable cancelTask) {
		// A null activity returns before isShowPopup is set, so it does not block later calls.
		if (activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}

		if (isShowPopup) {
			Log.d(TAG, "Already popup is showing");
			return;
		}

		// Set before the asynchronous request, so repeated calls while the request is pending are
		// ignored.
		isShowPopup = true;

		requestGameInfo(baseUrl, marketCode, new HttpAsyncTask.HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String response) {
				
				// On a failed request the flag is cleared, so the user can try again after the
				// toast.
				if (result.isSuccess() == false) {
					showErrorToast(activity);
					isShowPopup = false;
					return;
				}

				String packageName = "";
				String marketUrl = "";

				try {
					JSONObject obj = new JSONObject(response);
					JSONArray array = obj.getJSONArray("games");
					// The first entry whose storeName equals this app's market, ignoring case,
					// wins; for example, the market "storeA" matches an entry "STOREA", and the
					// break skips any later entries.
					String fromStoreName = Configuration.getMarket();

					for (int i = 0; i < array.length(); i++) {
						obj = array.getJSONObject(i);
						String toStoreName = obj.getString("storeName");
						if (fromStoreName.equalsIgnoreCase(toStoreName) == false) {
							continue;
						}

						marketUrl = obj.optString("marketUrl");
						Log.v(TAG, "marketUrl : " + marketUrl);

						packageName = obj.optString("packageName");
						Log.v(TAG, "packageName : " + packageName);
						break;
					}

					// Empty when no entry matched, or when the matched entry has no packageName,
					// since optString returns "" for a missing key.
					if (TextUtils.isEmpty(packageName)) {
						Log.w(TAG, "packageName is null or empty. check server response"
											+ " : storeName(" + fromStoreName+ ")");
						
						showErrorToast(activity);
						isShowPopup = false;
						return;
					}

					// 설치되어 있으면 실행 팝업을 띄우고, 아니면 마켓으로 연결
					if (Utils.isInstalledPackage(activity.getApplicationContext(), packageName)) {
						showStartGameDialog(activity, packageName, cancelTask);
					} else {
						try {
							// Any exception from building the referral URL, parsing it or starting
							// the activity is printed, and the flag is still cleared below.
							String url = ReferralReceiver.makeReferralUrl(marketUrl, adKey);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						isShowPopup = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
					showErrorToast(activity);
					isShowPopup = false;
					return;
				}
			}
		});
		
	}

	/**
	 * 게임에 대한 정보를 요청한다.
	 * @param baseUrl		게임 정보를 받아오기 위한 기본 URL
	 * @param marketCode	게임을 swap하기 위해 게임정보를 얻으려는 swap 대상의 마켓코드 
	 * @param listener		요청에 대한 응답 리스너
	 */
	private static void requestGameInfo(final String baseUrl, final String marketCode, final HttpAsyncTask.HttpAsyncTaskListener listener) {

		// For example, baseUrl "B" and marketCode "M" give "B/games/market/M".
		StringBuffer builder = new StringBuffer();
		builder.append(baseUrl).append("/games/market/").append(marketCode);

		// A GET request here carries no parameters, so the map stays empty.
		Map<String, String> map = new HashMap<String, String>();
		HttpAsyncTask http = new HttpAsyncTask(builder.toString(), "GET");
		Log.d(TAG, "requestGameInfo");
		http.execute(map, listener);
	}

}
