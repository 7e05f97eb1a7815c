package com.quarotia.uiview.exit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotia.Log;
import com.quarotia.uiview.ZalvovanDialog;
import com.quarotia.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitDialog extends ZalvovanDialog
{
    private static final String TAG = ExitDialog.class.getName();
    private ImageView gameButton;
    private Button closeButton, cancelButton, exitButton;
    private TextView defaultTextView;
    private Activity activity;
    private String currentPackageName;
    /**
     * Stays null when "imgUrl" is absent, which selects the default image.
     */
    private String imageUrl = null;
    /**
     * Empty means a tap on the image does nothing.
     */
    private String link = "";
    private View.OnClickListener closeGameListener;
    /**
     * Stays 0 when "seq" is absent; it is sent in the view and click logs.
     */
    private int seq = 0;
    private String gameUrl;

    public ExitDialog(Activity activity, View.OnClickListener closeGameListener, int theme, String exitInformation, String gameUrl) {
        super( activity, theme );
        
        this.activity = activity;
        this.closeGameListener = closeGameListener;
        this.gameUrl = gameUrl;
        
        // Parsed in the constructor so the fields are ready before onCreate lays out the dialog.
        setExitDialogInformation(exitInformation);
    }
    
    private void setExitDialogInformation(String exitInformation) {
        // Null input, invalid JSON or a missing "game" object all leave the defaults in place.
        if (exitInformation == null)
            return;
        
        JSONObject exitInfo = null;
        try {
            exitInfo = new JSONObject(exitInformation);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        
        JSONObject gameInformation = exitInfo.optJSONObject("game");
        if (gameInformation == null)
            return;

        // The null fallback keeps a missing imgUrl null instead of "".
        imageUrl = gameInformation.optString("imgUrl", null);
        link = gameInformation.optString("link");
        seq = gameInformation.optInt("seq");
    }

    /**
     * Scales the image to the middle column's share of the screen width, then caps its height at
     * 70% of the screen height. For example, with weights 1, 1 and 8 on a 1000-wide screen the
     * column is 800 wide. A 400x300 image scales to height 600, which an 800-high screen caps at
     * 560.
     */
    private void adjustImageViewHeight(Context context, float screenWidth, float screenHeight) {
        final float MAX_IMAGE_HEIGHT_RATIO = 0.7F; 

        View leftBlank = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_left_blank"));
        View rightBlank = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_right_blank"));
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)leftBlank.getLayoutParams();
        float leftWeight = param.weight;
        param = (LinearLayout.LayoutParams) rightBlank.getLayoutParams();
        float rightWeight = param.weight;
        LinearLayout mainView= (LinearLayout) findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_mainview"));
        param = (LinearLayout.LayoutParams)mainView.getLayoutParams();
        float middleWeight = param.weight;

        float availableMaxWidth = (screenWidth*middleWeight)/(leftWeight+rightWeight+middleWeight);
        // Reads the drawable set by setExitImage, so it must be called after it.
        float gameImageInitialWidth = gameButton.getDrawable().getIntrinsicWidth();
        float gameImageInitialHeight = gameButton.getDrawable().getIntrinsicHeight();
        float imageNewHeight = gameImageInitialHeight*(availableMaxWidth/gameImageInitialWidth);

        RelativeLayout.LayoutParams gameButtonParam = (RelativeLayout.LayoutParams)gameButton.getLayoutParams();
        float maxImageHeight = screenHeight*MAX_IMAGE_HEIGHT_RATIO;
        // The capped height is truncated to whole pixels.
        gameButtonParam.height = (int)(imageNewHeight>maxImageHeight?maxImageHeight:imageNewHeight);
        gameButton.setLayoutParams(gameButtonParam);
    }

    private void loadLayout(Context context, boolean isPortrait) {
        // setContentView replaces every view, so the fields below are bound again on each layout
        // pass.
        setContentView(Utils.getResourceId(context, "layout", (isPortrait?"marblepop_exitview_portrait":"marblepop_exitview_landscape")));

        gameButton = (ImageView)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton"));
        closeButton = (Button)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_closebutton"));
        cancelButton = (Button)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_cancelbutton"));
        exitButton = (Button)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton"));
        defaultTextView = (TextView)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_default_text"));
    }

    private void setExitImage(String urlString, boolean isPortrait) {
        if(TextUtils.isEmpty(urlString)) {
            setDefaultExitImage(isPortrait);
        } else {
            // The listener body is empty, so only a bitmap that getBitmap returns at once is used.
            // Otherwise the default image is shown.
            ExitNetwork.GetBitmapListener imageListener = new ExitNetwork.GetBitmapListener() {
                @Override
                public void onGet(int tag, Bitmap bitmap) {
                }
            };
            Context context = activity.getApplicationContext();
            Bitmap exitImage = ExitNetwork.getBitmap(context, urlString, imageListener);

            if(exitImage != null) {
                // The default text is hidden only when a downloaded image is shown.
                defaultTextView.setVisibility(View.INVISIBLE);
                gameButton.setImageBitmap(exitImage);
            } else {
                setDefaultExitImage(isPortrait);
            }
        }
    }

    private void setDefaultExitImage(boolean isPortrait) {
        final String DEFAULT_LANDSCAPE_IMAGE = "marblepop_exit_default_game_landscape";
        final String DEFAULT_PORTRAIT_IMAGE = "marblepop_exit_default_game_portrait";

        // Looks up the image by name in this app's package. It needs currentPackageName, which
        // onCreate sets before adjustLayout.
        int imageResourceId = activity.getResources().getIdentifier(isPortrait?DEFAULT_PORTRAIT_IMAGE:DEFAULT_LANDSCAPE_IMAGE, "drawable", currentPackageName);
        Drawable defaultImage = activity.getResources().getDrawable(imageResourceId);
        gameButton.setImageDrawable(defaultImage);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before adjustLayout because setDefaultExitImage relies on it.
        currentPackageName = activity.getPackageName();
        adjustLayout();
        // Logged once per onCreate, not again on re-layout.
        ExitLog.showExitView(this.seq);
    }

    private void adjustLayout() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        float screenWidth = windowManager.getDefaultDisplay().getWidth();
        float screenHeight = windowManager.getDefaultDisplay().getHeight();

        int orientation = activity.getResources().getConfiguration().orientation;
        boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        Context context = activity.getApplicationContext();
        loadLayout(context, isPortrait);
        setExitImage(imageUrl, isPortrait);
        // Runs after setExitImage so the drawable's intrinsic size is known.
        adjustImageViewHeight(context, screenWidth, screenHeight);
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close logs -3, exit -2 and cancel -1; the image logs seq.
                ExitLog.clickExitView(-3); //CloseButton
                ExitDialog.this.cancel();   
            }
        });
        
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "User clicked : close game");
                ExitLog.exitGame(-2);
                // The dialog does not dismiss itself here; the caller's listener decides what
                // happens.
                ExitDialog.this.closeGameListener.onClick(view);
            }
        });

        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "User clicked : game button");

                // With an empty link, the tap returns before any log is sent.
                if (TextUtils.isEmpty(link))
                    return;

                final String RUN_URI_PREFIX = "http://[run]";
                ExitLog.clickExitView(seq);
                if (link.contains(RUN_URI_PREFIX)){
                    String marketCode = link.substring(RUN_URI_PREFIX.length());
                    // Passes seq 0 and no runnable, so the left button of the follow-up dialog
                    // only closes it.
                    DialogUtility.showRunOrInstallGame(activity, gameUrl, marketCode, 0, null);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "User clicked : cancel button");
                ExitLog.clickExitView(-1);
                ExitDialog.this.cancel();
            }
        });
    }

    @Override
    public void onConfigurationChanged()
    {
        super.onConfigurationChanged();
        // Rebuilds the layout for the new orientation and wires all listeners again.
        adjustLayout();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener)
    {
        super.setOnCancelListener(listener);
        // Keeps link non-null for the image click handler.
        if (link == null)
            link = "";
    }

    @Override
    public void show()
    {
        Log.d(TAG, "exitView opend");
        super.show();
    }

    @Override
    public void dismiss()
    {
        Log.d(TAG, "exitView closed");
        super.dismiss();
    }
}
