/*
 * Writes name=value cookies for a URL into the WebView cookie store and flushes them to storage;
 * for the platform server's configured URL it can also set cookies or expire one by name.
 */
package com.quarotia.util;

import android.content.Context;
import android.webkit.CookieManager;

import com.quarotia.core.ConfigurationImpl;

import java.util.Map;

/**
 * Cookies for the SDK's web views, through android.webkit.CookieManager. The platform's own
 * ("Zalvovan") cookies go to the platform server, the configured GMC2 URL.
 */
public class CookieHelper {

	/**
	 * Returns without touching the store when url or cookies is null; an empty map still turns
	 * cookie acceptance on and flushes.
	 */
	public static void setCookies(Context context, String url, Map<String, String> cookies) {
		if (url == null || cookies == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			// Each entry is set as its own cookie string, e.g. the entry sid → 42 becomes
			// "sid=42".
			cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
		}
		// flush writes the in-memory cookies to persistent storage, so they outlast the process.
		cookieManager.flush();
	}

	public static void setZalvovanCookies(Context context, Map<String, String> cookies) {
		setCookies(context, ConfigurationImpl.getInstance().getGmc2Url(), cookies);
	}

	public static void clearZalvovanCookie(Context context, String key) {
		String url = ConfigurationImpl.getInstance().getGmc2Url();
		if (url == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		// An empty value with Max-Age=0 makes the store expire the cookie at once, which removes
		// it.
		cookieManager.setCookie(url, key + "=; Max-Age=0");
		cookieManager.flush();
	}
}
