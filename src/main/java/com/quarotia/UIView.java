/*
 * Opens a view at a given location through the shared UIViewManager and passes its four lifecycle
 * events back to the caller's listener. Each call logs its parameters, then checks that
 * ActivityManager holds an activity; if it does not, it reports onFailed at once on the calling
 * thread. When an activity exists, a wrapper listener logs each event and reposts it to the main
 * looper, so the caller's callbacks run on the main thread from whatever thread the manager
 * reports.
 */
package com.quarotia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.quarotia.core.ActivityManager;
import com.quarotia.core.UIViewManager;

public class UIView {

	private static final String TAG = UIView.class.getName();

	public static interface UIViewListener {
		public void onOpened();

		public void onClosed();

		public void onFailed();

		public void onRewarded();
	}

	public static void show(final int location, final UIViewListener listener) {
		final String methodName = "void UiView.show()";
		Log.APICalled(methodName, "Parameters" + "\n"
				+ "location : " + location + "\n"
				+ "listener : " + listener);
		Log.d(TAG, "Parameters" + "\n" + "location : "
				+ location + "\n" + "listener : "
				+ listener);

		Activity activity = ActivityManager.getInstance().getActivity();
		// Without an activity, UIViewManager is never reached, and the failure callback fires
		// synchronously on the caller's thread, unlike the posted callbacks below.
		if (activity == null) {
			Log.e(TAG,
					"Session is not created. call API\nboolean Session.createSession(Activity activity)");
			Log.d(TAG, "UiView.show_callback onFailed");
			Log.APICallback(methodName, "Activity is null" + "\n" + "onFailed");
			if (listener != null) {
				listener.onFailed();
			}
			return;
		}

		// Each method logs first, then posts to a new main-looper Handler. The null check inside
		// run only guards the captured listener, since this wrapper is passed on only when the
		// listener is non-null.
		UIViewListener impListener = new UIViewListener() {

			@Override
			public void onOpened() {
				Log.d(TAG, "UiView.show_callback onOpened");
				Log.APICallback(methodName, "onOpened");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onOpened();
						}
					}
				});
			}

			@Override
			public void onClosed() {
				Log.d(TAG, "UiView.show_callback onClosed");
				Log.APICallback(methodName, "onClosed");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onClosed();
						}
					}
				});
			}

			@Override
			public void onFailed() {
				Log.d(TAG, "UiView.show_callback onFailed");
				Log.APICallback(methodName, "onFailed");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onFailed();
						}
					}
				});
			}

			@Override
			public void onRewarded() {
				Log.d(TAG, "UiView.show_callback onRewarded");
				Log.APICallback(methodName, "onRewarded");
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRewarded();
						}
					}
				});
			}
		};

		// A null caller listener is passed on as null, so the manager gets no wrapper and these
		// events are neither logged nor delivered.
		if (listener == null) {
			UIViewManager.getInstance().show(location, null);
		} else {
			UIViewManager.getInstance().show(location, impListener);
		}
	}

}
