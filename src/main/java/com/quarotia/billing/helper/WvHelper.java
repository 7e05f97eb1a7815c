/*
 * Hosts a payment page in a WebView inside a rounded, bordered panel and turns page events into
 * callbacks on a WvHelperListener. init builds the view tree once, with an optional exit button
 * above a JavaScript-enabled WebView. One of the purchaseWith methods then loads the payment URL
 * by POST or GET. RollingWebViewClient shows a progress dialog while each page loads and, when the
 * page finishes, matches its URL by case-insensitive prefix against the init, complete and error
 * URLs given to setUrl. The finished flag, set by dispose and cleared by init, silences most
 * callbacks, and the inited flag lets the init URL match fire only once per init.
 */
package com.quarotia.billing.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarotia.billing.helper.WvHelperListener.WvHelperResponse;
import com.quarotia.billing.impl.Base64;
import com.quarotia.billing.refer.IAP;

import java.util.Map;
import java.util.Set;

public class WvHelper extends LinearLayout {
	private static final String TAG = "WvHelper";
	
	private WvHelperListener mListener;
	private WebView     mWebview;
	private Activity    mActivity;
	private Button      mButton;
	private Context    mContext;
	private String      mBaseUrl;
	/**
	 * Empty by default so that the first purchase call can adopt its own URL as the init URL; a
	 * non-null value from setUrl replaces it.
	 */
	private String      mInitUrl = "";
	private String      mCompleteUrl;
	private String      mErrorUrl;
	/**
	 * When true, SSL errors, load errors and exceptions raised while matching are reported to the
	 * listener as payment errors; when false they are only logged or ignored.
	 */
	private boolean		mIsErrorClosed;
	
	private boolean     mFinished;
	private boolean     mInited;
	
	private static final int BTN_WIDTH = 60;
	private static final int BTN_HEIGHT = 60;

	private ProgressDialog mLoading;
	private Paint mInner, mBorder;
	
	public WvHelper(Context context) {
	    super(context);
	    mContext = context;
	}
	public WvHelper(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    mContext = context;
	}
	public WvHelper(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mContext = context;
	}
	
	/**
	 * The first call must run before the activity's content view is set, because viewCreate calls
	 * requestWindowFeature. Clears the initialized and finished flags so the view can be used
	 * again: a later call shows the views made by the first one again.
	 */
	public void init(Activity activity, WvHelperListener listener, boolean isExitBtn) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mIsErrorClosed = false;
        
        viewCreate(isExitBtn);
        setInited(false);
        setFinished(false);
    }
	
	/**
	 * Same as the three-argument init but lets the caller choose whether errors are reported,
	 * while the other overload always turns reporting off.
	 */
	public void init(Activity activity, WvHelperListener listener, boolean isExitBtn, boolean isErrorClosed) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mIsErrorClosed = isErrorClosed;
        
        viewCreate(isExitBtn);
        setInited(false);
        setFinished(false);
    }
	
	/**
	 * A null argument leaves that URL unchanged, so the URLs can be set one at a time across
	 * several calls.
	 */
	public void setUrl(String initUrl, String errorUrl, String completeUrl) {
		if (initUrl != null) {
			this.mInitUrl = initUrl;
		}
		
		if (errorUrl != null) {
			this.mErrorUrl = errorUrl;
		}
		
		if (completeUrl != null) {
			this.mCompleteUrl = completeUrl;
		}
	}
	
	/**
	 * Only valid after init, since mWebview is created by viewCreate.
	 */
	public void enableJavascriptInterface(Object bridge, String name) {
		mWebview.addJavascriptInterface(bridge, name);
	}
	
	/**
	 * Wraps the escaped parameter in single quotes; for example, function pay with param it's
	 * produces javascript:pay( 'it\'s' ).
	 */
	public void execJavaScript(String function, String param) {
		String callParam = String.format("%s( '%s' )", function, escapeJsString(param));
		mWebview.loadUrl("javascript:" + callParam);
	}
	
	/**
	 * Each parameter is escaped and quoted, and the parameters are joined by commas; for example,
	 * f with a and b loads javascript:f('a','b').
	 */
	public void execJavaScript(String function, String ... params) {
		StringBuilder sb = new StringBuilder();
		sb.append(function);
		
		for (int i = 0; i < params.length; i++) {
			if (i == 0) {
				sb.append("(");
			} else {
				sb.append(",");
			}
			sb.append("'" + escapeJsString(params[i]) + "'");
		}
		
		sb.append(")");
		String execFunc = sb.toString();
        mWebview.loadUrl("javascript:" + execFunc);
	}
	
	// Escapes a value so it stays inside a single-quoted JavaScript string literal.
	private static String escapeJsString(String value) {
		// A null value passes through, and both callers' string building then renders it as the
		// text null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r");
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Fills and then strokes the same rectangle with 5-pixel corners over the full measured
		// size before the children draw, so the children sit on top of the grey background and
		// white outline.
		final RectF mRect = new RectF();
	    mRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		
	    canvas.drawRoundRect(mRect, 5, 5, mInner);
	    canvas.drawRoundRect(mRect, 5, 5, mBorder);
		super.dispatchDraw(canvas);
	}
	
	public void purchaseWithPostData(String url, String data) {
		// After dispose, purchases are refused with INITIALIZE_FAIL until init is called again.
		if (getFinished()) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if ((url == null) || (data == null)) {
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		// The purchase URL becomes the init URL only when none was supplied, so onPageFinished can
		// recognize the first page.
		mBaseUrl = url;
		if (mInitUrl.length() <= 0) {
			mInitUrl = url;
		}
		// The post body is sent Base64-encoded
		mWebview.postUrl(url, Base64.encode( data.getBytes() ).getBytes());
	}
	
	public void purchaseWithPostData(String url, Map<String, String> data) {
		if (getFinished()) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if ((url == null) || (data == null)) {
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		mBaseUrl = url;
		if (mInitUrl.length() <= 0) {
			mInitUrl = url;
		}
		// The map is joined by makeEntity before the same Base64 encoding as the String overload.
		mWebview.postUrl(url, Base64.encode( makeEntity(data).getBytes() ).getBytes());
	}
	
	public void purchaseWithGetData(String url, String data) {
		if (getFinished()) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if ((url == null) || (data == null)) {
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		mBaseUrl = url;
		if (mInitUrl.length() <= 0) {
			mInitUrl = url;
		}
		// The data is appended after a question mark exactly as given; for example, url u and data
		// a=1 load u?a=1.
		String requestUri = url + "?" + data;
		mWebview.loadUrl(requestUri);
	}
	
	public void purchaseWithGetData(String url, Map<String, String> data) {
		if (getFinished()) {
			mListener.onPaymentError(WvHelperResponse.INITIALIZE_FAIL, null);
			return;
		}
		
		if ((url == null) || (data == null)) {
			mListener.onPaymentError(WvHelperResponse.PARAMETER_INVALIDATE, null);
			return;
		}
		
		mBaseUrl = url;
		if (mInitUrl.length() <= 0) {
			mInitUrl = url;
		}
		// The query comes from makeEntity, so it ends with an ampersand.
		String requestUri = url + "?" + makeEntity(data);
		mWebview.loadUrl(requestUri);
	}
	
	/**
	 * The finished flag is set first so that onPageFinished and the legacy onReceivedError ignore
	 * pages that end while loading stops. The WebView is hidden rather than destroyed so a later
	 * init can show it again.
	 */
	public void dispose() {
		setFinished(true);
		
		if ((mLoading != null) && (mLoading.isShowing())) {
	    	stopLoading();
	    }
	    mWebview.stopLoading();
	    mWebview.setVisibility(View.INVISIBLE);
	}
	

	/**
	 * Joins key=value& pairs in the map's iteration order; for example, {a=1, b=2} gives a=1&b=2&.
	 * An empty map yields an empty string and a null map yields null.
	 */
	private String makeEntity(Map<String, String> data) {
		String entityContent = "";
		
		if (data == null) {
			entityContent = null;
		} else {
			Set<String> keys = data.keySet();
			for (String k : keys) {
				entityContent += String.format("%s=%s&", k, data.get(k));
			}
		}
		
		return entityContent;		
	}
	
	private void viewCreate(boolean isExitBtn) {
	    // Made once: dispose only hid the WebView.
	    if (mWebview != null) {
	        mWebview.setVisibility(View.VISIBLE);
	        return;
	    }
	    mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // Dark grey fill and 2-pixel white outline used by dispatchDraw; both are created only
	    // here.
	    mInner = new Paint();
	    mInner.setARGB(255, 75, 75, 75);
	    mInner.setAntiAlias(true);
	    
	    mBorder = new Paint();
	    mBorder.setARGB(255, 255, 255, 255);
	    mBorder.setAntiAlias(true);
	    mBorder.setStyle(Paint.Style.STROKE);
	    mBorder.setStrokeWidth(2);
	    
	    // Pushes the inner layout to the bottom of this panel.
	    this.setGravity(Gravity.BOTTOM);
	    
	    LinearLayout rlLayout = new LinearLayout(mContext);
	    rlLayout.setOrientation(LinearLayout.VERTICAL);
	    rlLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	    
	    // The button is added before the WebView, so it sits above it in the vertical layout.
	    if (isExitBtn) {
		    createExitButton(rlLayout);
	    }
	    createWebView(rlLayout);
	    
	    this.addView(rlLayout);
	    
	}
	
	private void createExitButton(LinearLayout layout) {
	    mButton = new Button(mContext);
	    mButton.setLayoutParams(new RelativeLayout.LayoutParams(BTN_WIDTH, BTN_HEIGHT));
	    mButton.setText("X");
	    mButton.setTextSize(10f);
	    mButton.setWidth(BTN_WIDTH);
	    mButton.setHeight(BTN_HEIGHT);
	    mButton.setGravity(Gravity.CENTER);
	    
	    // Stops the page and reports PAYMENT_CANCEL without setting the finished flag, so
	    // disposing is left to the caller.
	    mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mWebview.stopLoading();
				mListener.onPaymentError(WvHelperResponse.PAYMENT_CANCEL, null);
			}
	    });
	    layout.addView(mButton);
	}
	
	private void createWebView(LinearLayout layout) {
		mWebview  = new WebView(mContext);
		mWebview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setLoadWithOverviewMode(true);
		// The cache is disabled and cleared so that each payment page is fetched fresh.
		mWebview.getSettings().setAppCacheEnabled(false);
		mWebview.clearCache(true);
		
		mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setVerticalScrollbarOverlay(true);
		
		mWebview.setWebViewClient( new RollingWebViewClient() );
		mWebview.setWebChromeClient( new RollingWebChromeClient() );
		
	    layout.addView(mWebview);
	    mWebview.requestFocus();
	}
	
	/**
	 * Each call creates a new non-cancelable dialog, so callers dismiss the previous one first
	 * through stopLoading.
	 */
	private void startLoading() {
		mLoading = new ProgressDialog(mContext);
	    mLoading.setTitle("");
	    mLoading.setMessage("Loading...");
	    mLoading.setIndeterminate(true);
	    mLoading.setCancelable(false);
	    mLoading.show();
	}
	
	private void stopLoading() {
		if ((mLoading != null) && (mLoading.isShowing())) {
	    	mLoading.dismiss();
	    }
	}

	/**
	 * Replaces the page's JavaScript alert and confirm with native dialogs.
	 */
	public class RollingWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			
			// Returning true tells the WebView the alert is handled here; the page waits until OK
			// confirms the result.
			new AlertDialog.Builder(view.getContext())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("")
				.setMessage(message)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.show();
			
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {

			// Cancel and OK map to cancel and confirm on the JsResult, which the page's confirm()
			// receives as false or true.
			new AlertDialog.Builder(view.getContext())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("")
				.setMessage(message)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				})
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				})
				.show();
			
			return true;
		}
		
		@Override  
	    public void onProgressChanged(WebView view, int newProgress) {     
			super.onProgressChanged(view, newProgress);
	    }
	}

	public class RollingWebViewClient extends WebViewClient {
		
		@Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {     
	        view.loadUrl(url);   
	        return true;   
	    }  
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler aborts the load; unlike the legacy onReceivedError, the
			// finished flag is not checked here.
			stopLoading();
			handler.cancel();
			IAP.logIAP(TAG, "onReceivedSslError");
			
			if(mIsErrorClosed) mListener.onPaymentError(WvHelperResponse.EXCEPTION_OCCURE, "");
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {  
			// Dismisses the previous page's dialog before showing a new one, so dialogs do not
			// pile up.
			stopLoading();
			startLoading();
	    }  
		
		@Override
	    public void onPageFinished(WebView view, String url) {
			stopLoading();
			
			// After dispose, pages still dismiss the dialog but produce no callbacks.
			if (getFinished()) {
				return;
			}
			
			// Each finished page is reported with NORMAL_OK before its URL is classified.
			mListener.onPaymentFinish(WvHelperResponse.NORMAL_OK, url);
			try {
				// Checks run in the order init, complete, error, and only the first match fires.
				// For example, init URL shop/start matches a finished SHOP/start?id=1 once; later
				// pages with that prefix fall through to the complete and error checks. An empty
				// init URL matches any page, and the length checks keep substring in range.
				if(getInited() == false && mInitUrl != null && url.length() >= mInitUrl.length() &&
						(url.substring(0, mInitUrl.length()).equalsIgnoreCase(mInitUrl))) {
					setInited(true);
					stopLoading();
					mListener.onInitialize(WvHelperResponse.RESPONSE_OK, url);
				} else if(mCompleteUrl != null && url.length() >= mCompleteUrl.length() &&
						(url.substring(0, mCompleteUrl.length()).equalsIgnoreCase(mCompleteUrl))) {
					mListener.onPaymentComplete(WvHelperResponse.RESPONSE_OK, url);
				} else if(mErrorUrl != null && url.length() >= mErrorUrl.length() &&
						(url.substring(0, mErrorUrl.length()).equalsIgnoreCase(mErrorUrl))) {
					mListener.onPaymentError(WvHelperResponse.PAYMENT_FAIL, url);
				}
			} catch(Exception ex) {
				if(mIsErrorClosed) mListener.onPaymentError(WvHelperResponse.EXCEPTION_OCCURE, url);
				ex.printStackTrace();
			}
	    }  
		
		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			stopLoading();
			IAP.logIAP(TAG, "onReceivedError");
			
			// Legacy errors are dropped after dispose or when error reporting is off.
			if (getFinished() || !mIsErrorClosed) {
				return;
			}
			
			mListener.onPaymentError(WvHelperResponse.PROTOCOL_ERROR, failingUrl);
		}
		
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			stopLoading();
			IAP.logIAP(TAG, "onReceivedError");
			
			// Unlike the legacy overload, this one ignores the finished flag and reports
			// EXCEPTION_OCCURE with an empty URL, for the page itself, not one of its resources.
			if(mIsErrorClosed && request.isForMainFrame()) mListener.onPaymentError(WvHelperResponse.EXCEPTION_OCCURE, "");
		}
	}
	
	private boolean getFinished() {
	    return mFinished;
	}
	
	private void setFinished(boolean val) {
	    mFinished = val;
	}
	
	private boolean getInited() {
	    return mInited;
	}
	
	private void setInited(boolean val) {
	    mInited = val;
	}
}
