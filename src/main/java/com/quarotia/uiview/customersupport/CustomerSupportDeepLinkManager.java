/*
 * Builds and launches deep-link URIs whose schemes come from the game code held by
 * ConfigurationImpl. getRewardedUri builds a fixed purchase-result URI on the game's own scheme.
 * getPurchaseUri builds a purchase request on the IAP scheme carrying store, game, product, player
 * and tracking ids, every NetworkExtensionCache entry, and a world id when one is set.
 * startDeepLink fires any such URI as a VIEW intent from the application context.
 */
package com.quarotia.uiview.customersupport;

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

import java.util.Iterator;
import java.util.Set;

public class CustomerSupportDeepLinkManager {

	private static final String TAG = CustomerSupportDeepLinkManager.class.getName();

	public static Uri getRewardedUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getScheme());
		builder.authority("app.event.manager");
		builder.path("purchase");
		// The result code is always "0" here.
		builder.appendQueryParameter("resultCode", "0");
		Uri uri = builder.build();

		Log.i(TAG, uri.toString());
		return uri;
	}

	public static Uri getPurchaseUri(String trackingId, String productCode) {
		
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getIAPScheme());
		builder.authority("purchase");
		builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
		builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
		builder.appendQueryParameter("productCode", productCode);
		builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
		builder.appendQueryParameter("trackingId",trackingId);
		builder.appendQueryParameter("pMode", "WV");
		// Matches the authority and path of getRewardedUri, without its scheme.
		builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

		// append cached network extension parameters
		Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
		// Cache entries are appended in the set's iteration order. A key that equals a fixed
		// parameter adds a second value rather than replacing the first.
		if ( null != keySet )
		{
			Iterator<String> iterator = keySet.iterator();
			while( iterator.hasNext() )
			{
				String key = iterator.next();
				String value = NetworkExtensionCache.getInstance().get( key );
				builder.appendQueryParameter( key, value );
			}
		}

		String world = SessionImpl.getInstance().getWorld();
		// worldId is added only when the session holds a non-empty world.
		if ( !TextUtils.isEmpty(world) )
			builder.appendQueryParameter("worldId", world );

		Uri uri = builder.build();
		Log.i(TAG, uri.toString());
		return uri;
	}

	public static void startDeepLink(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The intent is started from the application context rather than an Activity, and Android
		// requires NEW_TASK in that case.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);

		Context context = ActivityManager.getInstance().getApplicationContext();

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getScheme() {
		// For example, game code "abc" gives "nmabc", and getIAPScheme gives "nmiapabc".
		return "nm" + ConfigurationImpl.getInstance().getGameCode();
	}

	public static String getIAPScheme() {
		return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
	}

}
