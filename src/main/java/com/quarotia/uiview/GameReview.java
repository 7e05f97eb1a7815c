/*
 * Fetches review content for the game and player with a GET to the session's gameReviewUrl, then
 * builds a dialog from the JSON reply on the UI thread. The dialog goes through showDialog, so its
 * dismissal answers onClosed and close() can dismiss it. The opinion button swaps it for a common
 * web view page, which answers instead. Failures before the dialog shows answer onFailed.
 */
package com.quarotia.uiview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.UIView;
import com.quarotia.core.SessionImpl;
import com.quarotia.network.HttpAsyncTask;
import com.quarotia.uiview.v2.PromotionViewConfiguration;
import com.quarotia.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plug-in that asks the player to review the game. It fetches the review's title, description,
 * store page and opinion page from the session's gameReviewUrl, then shows them in
 * nm_gamereview_view: "market" opens the store page, "opinion" opens the opinion page in the
 * common web view, "later" closes.
 */
public class GameReview extends CommonWebView {
    private static final String TAG = GameReview.class.getName();

    // Stays 0 until setLocation assigns it
    public static int GAME_REVIEW;

    private GameReview() {
    }

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    private static class GameReviewHolder {
        static final GameReview instance = new GameReview();
    }

    @Override
    public void setLocation(int location, int count) {
        // Only the start location is kept; count is ignored.
        GAME_REVIEW = location;
    }

    /** onFailed without an activity or gameReviewUrl, or when the review can't be had. */
    @Override
    public void show(int location, final UIView.UIViewListener uiViewListener) {
        String gameReviewUrl = SessionImpl.getInstance().getUrl("gameReviewUrl");
        // A null here has already answered onFailed, so returning is enough.
        final Activity activity = getActivity(gameReviewUrl, uiViewListener);
        if (activity == null) {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", com.quarotia.Configuration.getGameCode());
        params.put("playerId", SessionImpl.getInstance().getPlayerID());
        // Sent as the query: gameCode, playerId and market.
        params.put("market", com.quarotia.Configuration.getMarket());
        new HttpAsyncTask(gameReviewUrl, "GET").execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // The listener already runs on the main thread. A failed request leaves json null,
                // and a reply that is not a JSON object is caught and also leaves it null, so both
                // cases end in onFailed below.
                JSONObject json = null;
                try {
                    json = result.isSuccess() ? new JSONObject(response) : null;
                } catch (JSONException e) {
                    Log.w(TAG, "review : " + e);
                }
                final JSONObject review = json;
                if (review == null) {
                    Log.w(TAG, "review : " + result);
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                    return;
                }
                // Already on the main thread here, so runOnUiThread runs showReview at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showReview(activity, review, uiViewListener);
                    }
                });
            }
        });
    }

    private void showReview(final Activity activity, final JSONObject review, final UIView.UIViewListener uiViewListener) {
        // A plain dialog in the default theme; its texts come from optString, so a missing title
        // or description shows as empty.
        final ZalvovanDialog reviewDialog = new ZalvovanDialog(activity, com.quarotia.Configuration.UIVIEW_DEFAULT_THEME);
        reviewDialog.setContentView(Utils.getLayoutId(activity, "nm_gamereview_view"));
        ((TextView) reviewDialog.findViewById(Utils.getViewId(activity, "nm_gamereview_title"))).setText(review.optString("title"));
        ((TextView) reviewDialog.findViewById(Utils.getViewId(activity, "nm_gamereview_description"))).setText(review.optString("description"));

        reviewDialog.findViewById(Utils.getViewId(activity, "nm_gamereview_market")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires onClosed through showDialog's listener before the store
                // activity starts.
                reviewDialog.dismiss();
                // If startActivity throws, for example when no app handles the marketUrl, the
                // exception is caught and printed.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(review.optString("marketUrl"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        reviewDialog.findViewById(Utils.getViewId(activity, "nm_gamereview_opinion")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review closes without answering: the opinion page answers when it closes.
                reviewDialog.setOnDismissListener(null);
                reviewDialog.dismiss();
                // showPage answers onFailed when opinionUrl is missing, since getActivity rejects
                // an empty url. Otherwise its own dialog answers onOpened again, and onClosed when
                // it closes.
                showPage(review.optString("opinionUrl"), "nm_gamereview_opinion_view", "nm_gamereview_opinion_dimmed_view",
                        new PromotionViewConfiguration.Builder().build(), uiViewListener);
            }
        });
        reviewDialog.findViewById(Utils.getViewId(activity, "nm_gamereview_later")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Answers onClosed through the dismiss listener that showDialog sets.
                reviewDialog.dismiss();
            }
        });
        // Called last so its dismiss listener is the one the opinion button clears; it also stores
        // the dialog for close().
        showDialog(reviewDialog, uiViewListener);
    }
}
