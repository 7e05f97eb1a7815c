/*
 * Static helpers over Context: class and package checks, manifest meta-data, device id, resource
 * ids looked up by name, dp conversion, permission checks and clipboard text.
 */
package com.quarotia.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.quarotia.billing.helper.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers the SDK shares: classes present, meta-data, device id, resources by name.
 */
public class Utils {

	/**
	 * True when Class.forName can load the class, which also runs its static initializer.
	 */
	public static boolean containsClass(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static String getMetaDataString(Context context, String name) {
		return Utility.getMetaData(context, name);
	}

	public static String getAppVersion(Context context) {
		return Utility.getVerionName(context);
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** The device's offset from UTC, for example "+0900". */
	public static String getTimeZoneOnLog() {
		// Locale.US keeps the digits ASCII whatever the device language is.
		return new SimpleDateFormat("Z", Locale.US).format(new Date());
	}

	public static int getResourceId(Context context, String type, String name) {
		// getIdentifier searches the app's own package by name and returns 0 when there is no
		// match; for example, type "layout" with name "main" finds R.layout.main.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, "layout", name);
	}

	public static int getViewId(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	public static int getStringId(Context context, String name) {
		return getResourceId(context, "string", name);
	}

	public static int dpToPixel(float dp, Context context) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isInstalledPackage(Context context, String packageName) {
		try {
			// Flags 0 asks only for basic info; a NameNotFoundException is taken to mean the
			// package is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean checkPermission(Context context, String permission) {
		// checkCallingOrSelfPermission also passes when this app itself holds the permission, even
		// outside an IPC call.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** The clipboard's first text, or null when it holds none. */
	public static String getClipData(Activity activity) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// A missing clipboard service is handled the same way as an empty clip.
		ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return null;
		}
		return clip.getItemAt(0).getText().toString();
	}
}
