/*
 * Handles a promotion's request to open another game. It fetches that game's per-store listing
 * from a server and picks the entry that matches the configured market. It then either offers to
 * launch the installed app through a two-button dialog or sends the user to the store through a
 * referral URL. The static volatile isShowPopup flag ensures only one such request runs at a time,
 * and the callback clears it on errors, after the store redirect, or when the dialog closes.
 * isPositive carries the button choice from the click handlers to the dialog's dismiss listener,
 * which calls the matching listener.
 */
package com.quarotia.uiview.v2.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
    private static final String TAG = DialogUtility.class.getCanonicalName();

    private static final String KIT = "promotion_v2";

    private static final String NM = "nm_";
    /**
     * Resource names follow the pattern nm_promotion_v2_<suffix>, e.g. LAYOUT_CONFIRM is
     * nm_promotion_v2_confirm.
     */
    private static final String LAYOUT_CONFIRM = NM + KIT + "_confirm";
    private static final String START_GAME_DESC = NM + KIT + "_start_game_desc";
    private static final String START_GAME_CONFIRM = NM + KIT + "_start_game_confirm";
    private static final String START_GAME_CANCEL = NM + KIT + "_start_game_cancel";
    private static final String NETWORK_ERROR = NM + KIT + "_network_error";

    /**
     * Set from the start of showRunOrInstallGame until the flow ends. A second call made while it
     * is set is ignored.
     */
    public static volatile boolean isShowPopup;
    /**
     * The button handlers set this just before cancel, so the dismiss listener knows which
     * listener to call. Any other dismissal, such as a back press that cancels the dialog, leaves
     * it false and takes the negative path.
     */
    public static volatile boolean isPositive;

    /**
     * Posts to the UI thread because it is called from the HTTP callback. A null activity is
     * ignored.
     */
    private static void showErrorToast(final Activity activity) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int errorId = Utils.getResourceId(activity.getApplicationContext(), "string", NETWORK_ERROR);
                String error = activity.getApplicationContext().getResources().getString(errorId);

                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Must run on the UI thread; the only caller posts it with runOnUiThread. Both listeners must
     * be non-null, because the dismiss listener calls one of them with which set to 0.
     */
    private static void showAskDialog(final Activity activity, String message, String positive, String negative, final DialogInterface.OnClickListener positiveClickListener, final DialogInterface.OnClickListener negativeClickListener) {

        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(Utils.getLayoutId(activity.getApplicationContext(),
                LAYOUT_CONFIRM));

        // The color has a zero alpha byte, which makes the window background fully transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        TextView messageTextView = (TextView) dialog
                .findViewById(Utils.getViewId(activity, "dialog_message_text"));
        messageTextView.setText(message);

        Button positiveBtn = (Button) dialog
                .findViewById(Utils.getViewId(activity, "dialog_right_button"));
        positiveBtn.setText(positive);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = true;
                // cancel leads to dismiss, so both buttons hand their choice to the single dismiss
                // listener below.
                dialog.cancel();
            }
        });

        Button negativeBtn = (Button) dialog
                .findViewById(Utils.getViewId(activity, "dialog_left_button"));
        negativeBtn.setText(negative);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPositive = false;
                dialog.cancel();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isPositive) {
                    positiveClickListener.onClick(dialog, 0);
                } else {
                    negativeClickListener.onClick(dialog, 0);
                }
                // Reset after the listener runs, so the next dialog starts on the negative path.
                isPositive = false;
                isShowPopup = false;
            }
        });
        dialog.show();
    }

    /**
     * The positive path launches the installed app. The negative path runs the caller's runnable,
     * which may be null.
     */
    private static void showStartGameDialog(final Activity activity, final String packageName, final Runnable runnable) {
        final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                PackageManager pm = activity.getApplicationContext().getPackageManager();
                // Null when the package has no launchable activity, in which case nothing is
                // started.
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    activity.startActivity(intent);
                }

                isShowPopup = false;
            }
        };

        final DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (runnable != null) {
                    runnable.run();
                }

                isShowPopup = false;
            }
        };


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int messageID = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_DESC);
                final String message = activity.getApplicationContext().getResources().getString(messageID);

                final int confirmID = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CONFIRM);
                final String confirm = activity.getApplicationContext().getResources().getString(confirmID);

                final int cancelID = Utils.getResourceId(activity.getApplicationContext(), "string", START_GAME_CANCEL);
                final String cancel = activity.getApplicationContext().getResources().getString(cancelID);

                showAskDialog(activity, message, confirm, cancel, positiveClick, negativeClick);
                // Set again after the dialog is shown. It has stayed true since
                // showRunOrInstallGame set it before the fetch.
                isShowPopup = true;
            }
        });
    }

    /**
     * reDirectURLHost is the base URL of the lookup and gameCode selects the game. placementKey
     * goes into the referral URL when the game is not installed. runnable runs only if the user
     * declines to start an installed game.
     */
    public static void showRunOrInstallGame(final Activity activity, String reDirectURLHost, String gameCode, final int placementKey, final Runnable runnable) {

        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        if (isShowPopup) {
            Log.d(TAG, "Already popup is showing");
            return;
        }
        // Set before the asynchronous request, so repeated taps made during the network call are
        // dropped.
        isShowPopup = true;

        requestGameInfo(reDirectURLHost, gameCode, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String responseBody) {

                // On a failed HTTP result, show the toast and release the guard.
                if (!result.isSuccess()) {
                    showErrorToast(activity);
                    isShowPopup = false;
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray games = jsonObject.getJSONArray("games");
                    String storeName = Configuration.getMarket();

                    String packageName = "";
                    String marketUrl = "";


                    // Takes the first entry whose storeName equals Configuration.getMarket(),
                    // ignoring case. For example, with market "storea" and games
                    // [{storeName:"X"},{storeName:"StoreA",...}], the second entry is used. A
                    // missing marketUrl or packageName becomes an empty string through optString,
                    // but an entry without storeName throws a JSONException.
                    for (int i = 0; i < games.length(); i++) {
                        JSONObject storeInfo = games.getJSONObject(i);

                        if (storeName.equalsIgnoreCase(storeInfo.getString("storeName"))) {
                            marketUrl = storeInfo.optString("marketUrl");
                            Log.v(TAG, "marketUrl : " + marketUrl);

                            packageName = storeInfo.optString("packageName");
                            Log.v(TAG, "packageName : " + packageName);
                            break;
                        }
                    }

                    // If no entry matched, or the match had no packageName, the flow ends with the
                    // error toast.
                    if (TextUtils.isEmpty(packageName)) {
                        Log.w(TAG, "packageName is null or empty. check server response : storeName(" + storeName + ")");
                        showErrorToast(activity);
                        isShowPopup = false;
                        return;
                    }

                    // When the game is installed, ask before launching it; the dialog's listeners
                    // then release the guard.
                    if (Utils.isInstalledPackage(activity.getApplicationContext(), packageName)) {
                        showStartGameDialog(activity, packageName, runnable);
                    } else {
                        try {
                            // Any failure while building or opening the store link is printed and
                            // swallowed, and the guard is still cleared below.
                            String referralUrl = ReferralReceiver.makeReferralUrl(marketUrl, placementKey);

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(referralUrl));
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
                }

            }
        });


    }

    /**
     * Sends a GET to <baseUrl>/games/market/<gameCode>; for example, base B and code G1 give
     * B/games/market/G1. gameCode is appended as given, and an empty body map is passed.
     */
    private static void requestGameInfo(String baseUrl, String gameCode, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        String url = new StringBuffer().append(baseUrl).append("/games/market").append("/").append(gameCode).toString();

        HashMap<String, String> body = new HashMap<String, String>();
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        Log.d(TAG, "requestGameInfo");

        task.execute(body, httpAsyncTaskListener);
    }


}
