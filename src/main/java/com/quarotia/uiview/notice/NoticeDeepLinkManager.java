/*
 * Builds custom-scheme URIs, whose scheme is a fixed prefix joined with the configured game code,
 * and opens them as ACTION_VIEW intents from the application context. getPurchaseUri assembles a
 * purchase link from configuration, session and cached extra parameters, and startDeepLink opens
 * any such URI.
 */
package com.quarotia.uiview.notice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quarotia.Log;
import com.quarotia.cache.NetworkExtensionCache;
import com.quarotia.core.ActivityManager;
import com.quarotia.core.ConfigurationImpl;
import com.quarotia.core.SessionImpl;

import java.util.Set;

/**
 * 스킴에 대한 정보를 생성한다.
 *
 */
public class NoticeDeepLinkManager {
	
	private static final String TAG = NoticeDeepLinkManager.class.getName();

	/**
	 * IAP로 연결되는 딥링크 URI를 리턴한다.
	 * @param trackingId
	 * @param productCode
	 * @return
	 */
	public static Uri getPurchaseUri(String trackingId, String productCode) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getIAPScheme());
		builder.authority("purchase");
		builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
		builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
		builder.appendQueryParameter("productCode", productCode);
		builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
		builder.appendQueryParameter("trackingId", trackingId);
		builder.appendQueryParameter("pMode", "WV");
		builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");
		
		// add extra parameter
		Set<String> extra = NetworkExtensionCache.getInstance().keySet();
		// Extra parameters follow the fixed ones; appendQueryParameter adds rather than replaces,
		// so a key that repeats a fixed name appears twice.
		if (extra != null) {
			for (String key:extra) {
				builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
			}
		}

		// worldId is added only when the session has a non-empty world.
		String worldId = SessionImpl.getInstance().getWorld();
		if (!TextUtils.isEmpty(worldId)) {
			builder.appendQueryParameter("worldId", worldId);
		}
		
		Uri uri = builder.build();
		Log.i(TAG, uri.toString());
		
		return uri;
	}
		
	public static void startDeepLink(Uri uri) {
		Intent intentAction = new Intent();
		intentAction.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		intentAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentAction.setData(uri);
		
		Context context = ActivityManager.getInstance().getApplicationContext();
		
		try {
			context.startActivity(intentAction);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static String getScheme() {
		// For example, game code "G1" gives the scheme "nmG1".
		return "nm" + ConfigurationImpl.getInstance().getGameCode();
	}
	
	public static String getIAPScheme() {
		return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
	}

}
