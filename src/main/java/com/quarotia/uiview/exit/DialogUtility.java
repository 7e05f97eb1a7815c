/*
 * Runs a "run or install another game" flow for the exit screen. showRunOrInstallGame fetches the
 * game list for a market code over HTTP and picks the first entry whose storeName matches this
 * app's market, ignoring case. If that package is not installed it opens the market link with a
 * referral; otherwise it shows a two-button dialog offering to launch it. The static isShowPopup
 * flag stops overlapping runs: it is set before the request and cleared on each error path, after
 * the market launch, and when the dialog is dismissed. isPositive records which button closed the
 * dialog so the dismiss listener can call the matching callback.
 */
package com.quarotia.uiview.exit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
    private static final String KIT = "exit";
    private static final String NM = "nm_";
    private static final String LAYOUT_CONFIRM = NM + KIT + "_confirm";
    private static final String NETWORK_ERROR = NM + KIT + "_network_error";
    private static final String START_GAME_CONFIRM = NM + KIT + "_start_game_confirm";
    private static final String START_GAME_CANCEL = NM + KIT + "_start_game_cancel";
    private static final String START_GAME_DESC = NM + KIT + "_start_game_desc";
    /**
     * Written by the button handlers and read in onDismiss. It is reset to false after each
     * dialog, so any close that is not the right button counts as left.
     */
    public volatile static boolean isPositive = false;//true:right false:left
    /**
     * A single global flag shared by every activity that uses this class.
     */
    public volatile static boolean isShowPopup = false;

    /**
     * 네트워크 에러 토스트
     */
    private static void showErrorToast(Activity activity) {
        if (activity == null)
            return;
        // The toast is posted to the UI thread so this method can be called from any thread,
        // including the HTTP callback.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The string is looked up by resource name at runtime.
                int id = Utils.getResourceId(activity.getApplicationContext(), "string", NETWORK_ERROR);
                String str = activity.getApplicationContext().getResources().getString(id);
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 질문 다이얼로그
     */
    private static void showAskDialog(Activity activity, String contents,
                                      String rightStr, String leftStr, final DialogInterface.OnClickListener rightClickListener,
                                      final DialogInterface.OnClickListener leftClickListener) {
        // The application context is used only to find the layout; the Dialog itself needs the
        // Activity.
        Context context = activity.getApplicationContext();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Utils.getLayoutId(context, LAYOUT_CONFIRM));

        // This colour has alpha 0, so the window background is fully transparent and only the
        // layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        TextView contentsTextView = (TextView) dialog.findViewById(Utils.getViewId(activity, "dialog_message_text"));
        contentsTextView.setText(contents);

        Button rightButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_right_button"));
        rightButton.setText(rightStr);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPositive = true;
                // cancel ends in dismissal, so the choice is acted on in onDismiss rather than
                // here.
                dialog.cancel();
            }
        });

        Button leftButton = (Button) dialog.findViewById(Utils.getViewId(activity, "dialog_left_button"));
        leftButton.setText(leftStr);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPositive = false;
                dialog.cancel();
            }
        });
        // This is the only place the callbacks run, so closing by either button, the back key or
        // an outside touch reaches exactly one listener. Only the right button sets isPositive to
        // true.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (isPositive) {
                    rightClickListener.onClick(dialogInterface, 0);
                } else {
                    leftClickListener.onClick(dialogInterface, 0);
                }
                // Resets both flags so the next dialog starts from the left default and new runs
                // are allowed.
                isPositive = false;
                isShowPopup = false;
            }
        });

        dialog.show();
    }

    /**
     * 게임시작 다이얼로그
     */
    private static void showStartGameDialog(final Activity activity, final String packageName, final Runnable runnable) {
        // Launches the package through its launch intent. If the package has no launcher entry,
        // nothing starts but the flag is still cleared.
        final DialogInterface.OnClickListener rightClickListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Context context = activity.getApplicationContext();
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (intent != null)
                            activity.startActivity(intent);
                        isShowPopup = false;
                    }
                };

        final DialogInterface.OnClickListener leftClickListener =
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // runnable may be null; ExitDialog passes null, and then this button only
                        // closes the dialog.
                        if (runnable != null) {
                            runnable.run();
                        }
                        isShowPopup = false;
                    }
                };

        // Strings are read and the dialog is built on the UI thread, because this is reached from
        // the HTTP callback.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int id = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_DESC);
                String contents = activity.getApplicationContext().getResources().getString(id);
                id = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CONFIRM);
                String rightStr = activity.getApplicationContext().getResources().getString(id);
                id = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CANCEL);
                String leftStr = activity.getApplicationContext().getResources().getString(id);
                showAskDialog(activity, contents, rightStr, leftStr, rightClickListener, leftClickListener);

                // Sets the flag again; showRunOrInstallGame set it before the request.
                isShowPopup = true;
            }
        });
    }

    /**
     * 게임시작과 설치를 위한 실행 다이얼로그
     * @param activity
     * @param url
     * @param marketCode
     * @param seq
     * @param exitListener
     */
    public static void showRunOrInstallGame(final Activity activity, final String url, final String marketCode, final int seq,
                                                  final Runnable exitListener) {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        // A second call while a request or dialog is pending is dropped with a debug log.
        if (isShowPopup) {
            Log.d(TAG, "Already popup is showing");
            return;
        }
        // Set before the network call so that taps made while the request is running are rejected.
        isShowPopup = true;
        requestGameInfo(url, marketCode, new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String responseBody) {
                // A failed request shows the network-error toast and releases the flag.
                if (!result.isSuccess()) {
                    showErrorToast(activity);
                    isShowPopup = false;
                    return;
                }

                try {
                    JSONObject json = new JSONObject(responseBody);
                    // A missing "games" array or a malformed body throws a JSONException, which
                    // the catch below handles with the same toast-and-release path.
                    JSONArray jsonArray = json.getJSONArray("games");
                    String packageName = "";
                    String marketUrl = "";
                    String myMarket = Configuration.getMarket();
                    // The first match wins, with case ignored: market "STORE" matches storeName
                    // "store". An entry without storeName makes getString throw, which ends the
                    // whole parse.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject gameItem = jsonArray.getJSONObject(i);
                        if (myMarket.equalsIgnoreCase(gameItem.getString("storeName"))) {
                            marketUrl = gameItem.optString("marketUrl");
                            Log.v(TAG, "marketUrl : " + marketUrl);
                            packageName = gameItem.optString("packageName");
                            Log.v(TAG, "packageName : " + packageName);
                            break;
                        }
                    }
                    // With no matching entry, packageName stays "" and the flow ends as an error.
                    if (TextUtils.isEmpty(packageName)) {
                        Log.w(TAG, "packageName is null or empty. "
                                + "check server response : storeName(" + myMarket + ")");
                        showErrorToast(activity);
                        isShowPopup = false;
                        return;
                    }
                    if (!Utils.isInstalledPackage(activity.getApplicationContext(), packageName)) {
                        try {
                            // The referral is added using seq. Any failure while building or
                            // starting the intent is only printed, and the flag is cleared either
                            // way.
                            marketUrl = ReferralReceiver.makeReferralUrl(marketUrl, seq);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isShowPopup = false;
                    } else {
                        // The flag stays set until the dialog is dismissed.
                        showStartGameDialog(activity, packageName, exitListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorToast(activity);
                    isShowPopup = false;
                }
            }

        });
    }

    private static void requestGameInfo(String url, String marketCode,
                                        HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer sb = new StringBuffer();
        // For example, url "base" with market code "X1" gives "base/games/market/X1".
        sb.append(url).append("/games/market/").append(marketCode);

        // Empty parameters, so the GET carries nothing beyond the path.
        HashMap<String, String> params = new HashMap<String, String>();
        HttpAsyncTask task = new HttpAsyncTask(sb.toString(), "GET");
        Log.d(TAG, "requestGameInfo");
        task.execute(params, listener);
    }
}
