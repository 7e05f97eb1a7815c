/*
 * Binds the views of an authentication dialog to a WebView, applies a
 * CustomerSupportViewConfiguration to them, and keeps them in step with the WebView's state. The
 * constructor only stores the activity, configuration and listener. initLayout then looks up each
 * view in the given dialog, wires its click handlers and stores it in a field. When a field
 * already holds a view from an earlier pass, its visibility and enabled state are copied onto the
 * new view, so calling initLayout again with a re-created dialog keeps the on-screen state. The
 * public set methods update progress, navigation buttons, error view and title from the WebView
 * and skip views that were never found. close dismisses the dialog and reports a Result to the
 * listener.
 */
package com.quarotia.uiview.chinarnauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarotia.Log;
import com.quarotia.Result;
import com.quarotia.uiview.ChinaRNAuth;
import com.quarotia.uiview.CustomerSupportViewConfiguration;
import com.quarotia.util.Utils;

public class ChinaRNAuthLayout {
	private static final String TAG = ChinaRNAuthLayout.class.getName();
	
	private Activity activity;
	private ChinaRNAuthDialog dialog;
	private CustomerSupportViewConfiguration configuration;
	/**
	 * These fields hold the views found by the latest initLayout pass. A field stays null if its
	 * view was never found. If a lookup ends its method early, the field keeps the view from the
	 * previous pass.
	 */
	private RelativeLayout notShowToday;
	private LinearLayout titlebarLayout;
	private TextView titleTextView;
	private LinearLayout controllerLayout;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private Button floatingBackButton;
	private ImageButton refreshButton;
	private ImageButton stopButton;
	private ImageButton browserButton;
	private ImageButton shareButton;
	private FrameLayout webViewFrame;
	private FrameLayout fullScreenFrame;
	private View errorView;
	private WebView webView;
	private ProgressBar progressBar;
	private Button closeButton;
	
	/**
	 * Receives the Result each time close runs.
	 */
	private ChinaRNAuth.ShowAuthenticationListener showAuthenticationListener;
	
	/**
	 * Views and the dialog are bound only by initLayout, which must run before close,
	 * showCustomView or hideCustomView, since those use the dialog and fullScreenFrame without
	 * null checks.
	 */
	public ChinaRNAuthLayout(Activity activity, CustomerSupportViewConfiguration configuration, ChinaRNAuth.ShowAuthenticationListener showAuthenticationListener) {
		this.activity = activity;
		this.configuration = configuration;
		this.showAuthenticationListener = showAuthenticationListener;
	}

	/**
	 * Order matters: initWebView runs before initFloatingBack, so the WebView is already placed in
	 * its frame when its back history decides the floating button's visibility. Every lookup goes
	 * through Utils.getViewId with the layout id name.
	 */
	public void initLayout(ChinaRNAuthDialog dialog, WebView webView, FrameLayout fullScreenFrame) {
		this.dialog = dialog;
		this.webView = webView;
		this.fullScreenFrame = fullScreenFrame;
	
		initCloseButton();
		initTitleBar();
		initStroke();
		initErrorView();
		initWebView();
		initFloatingBack();
		initController();
		initProgressBar();
		initNotShowToday();
	}

	
	private void initCloseButton() {
		closeButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_close"));
		if(closeButton == null) {
			Log.w(TAG, "nm_chinarnauth_close is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : closeButton");
				// The close button builds a Result carrying the message "User canceled" and goes
				// through close, so the dialog is dismissed before the listener hears of it.
				Result result = new Result(131073, -6402105, "User canceled");
				close(result);
			}
		});
	}

	private void initTitleBar() {
		
		LinearLayout tempTitlebarLayout = (LinearLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_titlebar"));
		
		if(tempTitlebarLayout == null) {
			Log.w(TAG, "nm_chinarnauth_titlebar is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		TextView tempTitleTextView = (TextView) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_title"));
		
		if(tempTitleTextView == null) {
			Log.w(TAG, "nm_chinarnauth_title is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		// The configuration sets the default visibility, but an earlier title bar from a previous
		// pass overrides it just below.
		if(configuration.isUseTitleBar()) {
			tempTitlebarLayout.setVisibility(View.VISIBLE);
		} else {
			tempTitlebarLayout.setVisibility(View.GONE);
		}	
		
		if(titlebarLayout != null) {
			tempTitlebarLayout.setVisibility(titlebarLayout.getVisibility());
		}
		titlebarLayout = tempTitlebarLayout;
		
		// Copying the old text keeps a title already set by setTitle when the dialog's views are
		// re-created.
		if(titleTextView != null) {
			tempTitleTextView.setText( titleTextView.getText());
		}
		titleTextView = tempTitleTextView;
	}
	
	private void initStroke() {
		// A null or empty configured color falls back to #FFCC00. A value Color.parseColor
		// rejects, such as "#12", throws IllegalArgumentException and falls back to the same color
		// in the catch blocks.
		String strokeColor = configuration.getStrokeColor();
		if(TextUtils.isEmpty(strokeColor)) {
			strokeColor = "#FFCC00";
		}
		
		if(configuration.isUseTitleBar()) {
			View titleStrokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_title_stroke_view"));
			// A missing title stroke view returns from the whole method, so the dimmed stroke
			// below is then not styled either.
			if(titleStrokeView == null) {
				Log.w(TAG, "nm_chinarnauth_stroke_view is not found. nm_chinarnauth.xml is modified?");
				return;
			}
			
			try {
				titleStrokeView.setBackgroundColor(Color.parseColor(strokeColor));
			} catch(NumberFormatException e) {
				titleStrokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
			} catch(IllegalArgumentException e) {
				titleStrokeView.setBackgroundColor(Color.parseColor("#FFCC00"));
			}
		}
	
		if(configuration.isUseDim()) {
			View dimmedStrokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_dimmed_stroke_view"));
			if(dimmedStrokeView == null) {
				Log.w(TAG, "nm_chinarnauth_dimmed_stroke_view is not found. nm_chinarnauth.xml is modified?");
				return;
			}
			// The stroke is 6 dp, converted to pixels by Utils.dpToPixel for the dialog's context.
			int strokeWidth = (int) Utils.dpToPixel(6.0F, dialog.getContext());
			
			// The cast requires the dimmed stroke view's background to be a GradientDrawable. Only
			// its stroke is recolored, so the drawable's shape and fill stay as defined in the
			// layout.
			GradientDrawable gd = (GradientDrawable)dimmedStrokeView.getBackground();
			
			try {
				gd.setStroke(strokeWidth, Color.parseColor(strokeColor));
			} catch(NumberFormatException e) {
				gd.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
			} catch(IllegalArgumentException e) {
				gd.setStroke(strokeWidth, Color.parseColor("#FFCC00"));
			}
		}
	}
	
	private void initFloatingBack() {
		Button tempFloatingBackButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_floating_back"));
		if(tempFloatingBackButton == null) {
			Log.w(TAG, "floatingBackButton is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		tempFloatingBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : floatingBackButton");
				// Goes back one page only when the WebView has history; with none the click does
				// nothing.
				if(webView != null && webView.canGoBack() == true) {
					webView.goBack();
				}
			}
		});
		
		//"not show today" 옵션을 dim 없이 사용할 때 floating 버튼에 아래 여백을 줌
		if(configuration.isUseDim() == false && configuration.isUseNotShowToday() == true) {
			// LayoutParams margins are in pixels, so 16 is 16 px whatever the screen density. The
			// cast assumes the button's parent is a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tempFloatingBackButton.getLayoutParams(); //getting the layout parameters floating버튼의 상황을 가져옴
			params.bottomMargin = 16;  //margin 값 설정
			tempFloatingBackButton.setLayoutParams(params);
		}

		// With the floating button enabled, it is shown only when there is a page to go back to,
		// and setFloatingBack keeps this in step later. An earlier button's state then overrides
		// this choice.
		if(configuration.isUseFloatingBackButton()) {
			if(webView.canGoBack() == true) {
				tempFloatingBackButton.setVisibility(View.VISIBLE);
			} else {
				tempFloatingBackButton.setVisibility(View.GONE);
			}
		}
		
		if(floatingBackButton != null){
			tempFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
			tempFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
		}
		floatingBackButton = tempFloatingBackButton;
	}
	
	
	private void initController() {
		// Any of the seven controller views missing ends the method at that point. Buttons found
		// before it already have listeners, but no field is updated, so the previous pass's views
		// stay in place.
		LinearLayout tempControllerLayout = (LinearLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_controller"));
		if(tempControllerLayout == null){
			Log.w(TAG, "nm_chinarnauth_controller is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		ImageButton tempBackPressedButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_backpressed"));;
		if(tempBackPressedButton == null) {
			Log.w(TAG, "nm_chinarnauth_backpressed is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		tempBackPressedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				Log.d(TAG, "User Click : backPressedButton");
				if(webView != null && webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		
		ImageButton tempForwardButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_forward"));;
		if(tempForwardButton == null) {
			Log.w(TAG, "nm_chinarnauth_forward is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		tempForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : forwardButton");
				if(webView != null && webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		
		ImageButton tempRefreshButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_refresh"));;
		if(tempRefreshButton == null) {
			Log.w(TAG, "nm_chinarnauth_refresh is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		tempRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : refreshButton");
				if(webView != null) {
					// Reloading swaps the refresh button for the stop button. The handler reads
					// the fields, which hold these same buttons once this method reaches its end.
					webView.reload();
					refreshButton.setVisibility(View.GONE);
					stopButton.setVisibility(View.VISIBLE);
				}
			}
		});
		
		ImageButton tempStopButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_stop"));;
		if(tempStopButton == null) {
			Log.w(TAG, "nm_chinarnauth_stop is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		tempStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : stopButton");
				if(webView != null) {
					// Stopping swaps back to the refresh button, the same change setRefresh makes.
					webView.stopLoading();
					stopButton.setVisibility(View.GONE);
					refreshButton.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageButton tempBrowserButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_browser"));;
		if(tempBrowserButton == null) {
			Log.w(TAG, "nm_chinarnauth_browser is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		tempBrowserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : browserButton");
				if(webView != null){
					String url = webView.getUrl();
					// Opens the current page in another app through ACTION_VIEW. A null or empty
					// URL does nothing.
					if(TextUtils.isEmpty(url) == false) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
					}
				}
			}
		});
		
		ImageButton tempShareButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_share"));;
		if(tempShareButton == null) {
			Log.w(TAG, "nm_chinarnauth_share is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		tempShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "User Click : shareButton");
				if(webView != null){
					String url = webView.getUrl();
					
					// Offers the current URL as plain text to any app handling ACTION_SEND,
					// through the system's app chooser behavior for that action.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
					intent.setType("text/plain");
					activity.startActivity(intent);
				}
			}
		});
		
		//내부 설정에 따라 controller 컨트롤 가능 여부 설정
		if(configuration.isUseControllerBar()){
			tempControllerLayout.setVisibility(View.VISIBLE);
			
			if(configuration.getControllerBarConfiguration().isUseBack()) {
				tempBackPressedButton.setEnabled(true);
			} else {
				tempBackPressedButton.setEnabled(false);
			}
			
			if(configuration.getControllerBarConfiguration().isUseForward()) {
				tempForwardButton.setEnabled(true);
			} else {
				tempForwardButton.setEnabled(false);
			}
			
			// Both branches start with stop shown and refresh hidden, as for a page still loading.
			// The refresh option only decides whether the two buttons can be pressed.
			if(configuration.getControllerBarConfiguration().isUseRefresh()) {
				tempStopButton.setVisibility(View.VISIBLE);
				tempRefreshButton.setVisibility(View.GONE);
				
				tempStopButton.setEnabled(true);
				tempRefreshButton.setEnabled(true);
			} else {
				tempStopButton.setVisibility(View.VISIBLE);
				tempRefreshButton.setVisibility(View.GONE);
				
				tempStopButton.setEnabled(false);
				tempRefreshButton.setEnabled(false);
			}
			
			if(configuration.getControllerBarConfiguration().isUseBrowser()) {
				tempBrowserButton.setEnabled(true);
			} else {
				tempBrowserButton.setEnabled(false);	
			}
			
			if(configuration.getControllerBarConfiguration().isUseShare()) {
				tempShareButton.setEnabled(true);
			} else {
				tempShareButton.setEnabled(false);
			}
		} else {
			tempControllerLayout.setVisibility(View.GONE);			
		}
		
		// For the layout and each button in turn, state from the previous pass wins over the
		// configuration defaults set above.
		if(controllerLayout != null) {
			tempControllerLayout.setVisibility(controllerLayout.getVisibility());
			tempControllerLayout.setEnabled(controllerLayout.isEnabled());
		}
		controllerLayout = tempControllerLayout;
		
		if(backButton != null) {
			tempBackPressedButton.setVisibility(backButton.getVisibility());
			tempBackPressedButton.setEnabled(backButton.isEnabled());
		}
		backButton = tempBackPressedButton;
		
		if(forwardButton != null) {
			tempForwardButton.setVisibility(forwardButton.getVisibility());
			tempForwardButton.setEnabled(forwardButton.isEnabled());
		}
		forwardButton = tempForwardButton;
		
		if(refreshButton != null){
			tempRefreshButton.setVisibility(refreshButton.getVisibility());
			tempRefreshButton.setEnabled(refreshButton.isEnabled());
		}
		refreshButton = tempRefreshButton;
		
		if(stopButton != null){
			tempStopButton.setVisibility(stopButton.getVisibility());
			tempStopButton.setEnabled(stopButton.isEnabled());
		}
		stopButton = tempStopButton;
		
		if(browserButton != null) {
			tempBrowserButton.setVisibility(browserButton.getVisibility());
			tempBrowserButton.setEnabled(browserButton.isEnabled());
		}
		browserButton = tempBrowserButton;
		
		if(shareButton != null) {
			tempShareButton.setVisibility(shareButton.getVisibility());
			tempShareButton.setEnabled(shareButton.isEnabled());
		}
		shareButton = tempShareButton;
	}
	
	private void initProgressBar() {
		ProgressBar tempProgressBar = (ProgressBar) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_progressbar"));
		if(tempProgressBar == null) {
			Log.w(TAG, "nm_chinarnauth_progressbar is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		// As with the title bar, the configured visibility is only a default that an earlier
		// progress bar's state replaces.
		if(configuration.isUseProgressBar()) {
			tempProgressBar.setVisibility(View.VISIBLE);
		} else {
			tempProgressBar.setVisibility(View.GONE);
		}
		
		if(progressBar != null) {
			tempProgressBar.setVisibility(progressBar.getVisibility());
			tempProgressBar.setEnabled(progressBar.isEnabled());
		}
		progressBar = tempProgressBar;
	}

	private void initNotShowToday() {
		notShowToday = (RelativeLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_not_show_today"));
		if(notShowToday == null) {
			Log.w(TAG, "nm_chinarnauth_not_show_today is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		//"not show today" 영역은 항상 숨김
		notShowToday.setVisibility(View.GONE);
	}
	
	private void initErrorView() {
		View tempErrorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_error_layout"));
		if(tempErrorView == null) {
			Log.w(TAG, "nm_chinarnauth_error_layout is not found. nm_chinarnauth.xml is modified?");
			return;
		}
		
		// Tapping the error layout reloads the page; setErrorView decides when that layout is
		// shown.
		tempErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v(TAG, "errorView click");
				if(webView != null)
				{
					webView.reload();
				}
			}
		});

		if(errorView != null){
			tempErrorView.setVisibility(errorView.getVisibility());
			tempErrorView.setEnabled(errorView.isEnabled());
		}	
		errorView = tempErrorView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		
		FrameLayout tempWebViewFrame = (FrameLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_webview"));
		if(tempWebViewFrame == null){
			Log.w(TAG, "nm_chinarnauth_webview is not found. nm_chinarnauth.xml is modified?");
			return;
		}
				
		// A view can have only one parent, so the WebView is detached from its old frame before
		// being added. The cast assumes that parent is a FrameLayout. Index 0 puts it beneath the
		// frame's other children, which FrameLayout draws on top.
		if(webView != null) {
			if(webView.getParent() != null) {
				((FrameLayout)webView.getParent()).removeView(webView);
			}
			
			tempWebViewFrame.addView(webView, 0);
		}
		
		// The full-screen frame is moved the same way into this frame, where showCustomView later
		// fills it.
		FrameLayout frame = (FrameLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_chinarnauth_frame"));
		if(frame == null) {
			Log.w(TAG, "nm_chinarnauth_frame is not found. nm_chinarnauth.xml is modified?");
		}

		if(fullScreenFrame != null) {		
			if(fullScreenFrame.getParent() != null) {
				((FrameLayout)fullScreenFrame.getParent()).removeView(fullScreenFrame);
			}
			
			frame.addView(fullScreenFrame);
		}
		
		if(webViewFrame != null){
			tempWebViewFrame.setVisibility(webViewFrame.getVisibility());
			tempWebViewFrame.setEnabled(webViewFrame.isEnabled());
		}
		webViewFrame = tempWebViewFrame;
	}
	
	public void setProgressBar(int visibility) {
		
		// Progress restarts at 0 whenever visibility is set. Nothing happens when the
		// configuration turns the progress bar off.
		if(configuration.isUseProgressBar() && progressBar != null ) {
			progressBar.setProgress(0);
			progressBar.setVisibility(visibility);
		}
	}
	
	public void setProgressChange(int progress) {
		// Progress is ignored while the bar is hidden, for example after
		// setProgressBar(View.GONE).
		if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
			progressBar.setProgress(progress);
		}
	}
	
	public void setBackForward(WebView webView) {
		// Only buttons the configuration enables follow the WebView's history; disabled ones stay
		// disabled. For example, after loading a first page and then a second, back becomes
		// enabled and forward disabled.
		if(configuration.isUseControllerBar() && controllerLayout != null) {
			if(configuration.getControllerBarConfiguration().isUseBack() && backButton != null) {
				if(webView.canGoBack()) {
					backButton.setEnabled(true);
				} else {
					backButton.setEnabled(false);
				}
			}
			
			if(configuration.getControllerBarConfiguration().isUseForward() && forwardButton != null) {
				if(webView.canGoForward()) {
					forwardButton.setEnabled(true);
				} else {
					forwardButton.setEnabled(false);
				}
			}
		}
	}

	public void setFloatingBack(WebView webView) {
		// The floating button follows the back history only when the controller bar is off and the
		// configuration enables the button.
		if(configuration.isUseControllerBar() == false) {
			if(configuration.isUseFloatingBackButton() && floatingBackButton != null) {
				if(webView.canGoBack()) {
					floatingBackButton.setVisibility(View.VISIBLE);
				} else {
					floatingBackButton.setVisibility(View.GONE);
				}
			}
		}
	}
	
	public void setRefresh() {
		if(configuration.isUseControllerBar() && controllerLayout != null) {
			// setRefresh and setStop change nothing unless refresh is enabled and both buttons
			// were found.
			if(configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
				refreshButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
			}
		}
	}
	
	public void setStop() {
		if(configuration.isUseControllerBar() && controllerLayout != null) {
			if(configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
				stopButton.setVisibility(View.VISIBLE);
				refreshButton.setVisibility(View.GONE);
			}
		}
	}
	
	public void setErrorView(boolean isError) {
		// The null checks run in order, and the first missing view only logs, leaving all views
		// untouched.
		if(webView == null) {
			Log.w(TAG, "webView is null");
		} 
		else if(errorView == null) {
			Log.w(TAG, "errorView is null");
		}
		else if(titleTextView == null)
		{
			Log.w(TAG, "titleTextView is null");
		}
		else if(isError){						
			// An error hides the page and title, shows the error layout and stops loading. false
			// reverses the views but does not reload.
			webViewFrame.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			titleTextView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			webView.stopLoading();
		} 
		else {									
			webViewFrame.setVisibility(View.VISIBLE);
			webView.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
	}
	/**
	 * Titles longer than this many characters are blanked by setTitle.
	 */
	private static final int TITLE_MAX_LENGTH = 50;
	public void setTitle(WebView webView) {
		
		
		if(webView == null) {
			Log.w(TAG, "webView is null");
		} else if(titleTextView == null) {
			Log.w(TAG, "titleTextView is null");
		} else {
			// A null title becomes empty. A title containing "://" or of 51 characters is replaced
			// by an empty string, while a 50-character plain title is shown as is.
			String title = webView.getTitle();
			if(TextUtils.isEmpty(title)) {
				title = "";	
			}
			
			//URL 형태이거나 최대 길이를 넘는 제목은 보여주지 않음
			if(title.contains("://") || title.length() > TITLE_MAX_LENGTH) {
				title = "";
			} 
			
			titleTextView.setText(title);
		}
	}
	
	public void showCustomView(View view) {
		// hideCustomView hides this frame and removes all of its children, including any added by
		// repeated calls here.
		fullScreenFrame.setVisibility(View.VISIBLE);
		fullScreenFrame.addView(view);
	}
	
	public void hideCustomView() {
		fullScreenFrame.setVisibility(View.GONE);
		fullScreenFrame.removeAllViews();
	}

	public void close(Result result) {
		// The dialog is dismissed before the listener receives the Result.
		dialog.dismiss();					
		showAuthenticationListener.onShow(result);
	}
}
