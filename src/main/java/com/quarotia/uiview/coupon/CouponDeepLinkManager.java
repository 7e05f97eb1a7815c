/*
 * Builds custom-scheme URIs keyed on the configured game code and launches them. getPurchaseUri
 * uses scheme nmiap<gameCode> and getRewardedUri uses nm<gameCode>; startDeepLink fires either one
 * as an ACTION_VIEW intent from the application context.
 */
package com.quarotia.uiview.coupon;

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

public class CouponDeepLinkManager {
	private static final String TAG = CouponDeepLinkManager.class.getName();
	
	/**
	 * Yields nmiap<gameCode>://purchase with store, game, product, player and
	 * trackingId parameters. It also adds pMode=WV, the callback, any network
	 * extension pairs, and worldId when set.
	 */
	public static Uri getPurchaseUri(String trackingId, String productCode) {

		Uri.Builder builder = new Uri.Builder();

		String scheme = getIAPScheme();
		builder.scheme(scheme);
        
        builder.authority("purchase");        

        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", trackingId);

        //Optional
        builder.appendQueryParameter("pMode", "WV");
        
        //Call Back Uri
        StringBuilder sb = new StringBuilder();
        // The value app.event.manager/purchase matches the authority and path that getRewardedUri
        // builds under the nm scheme.
        sb.append("app.event.manager");
        sb.append("/");
        sb.append("purchase");
        String path = sb.toString();
        builder.appendQueryParameter("callbackUri", path);

        //Add network extension parameters
        Set<String> keys = NetworkExtensionCache.getInstance().keySet();
        // Each cached pair is appended after the fixed parameters; a key repeating an earlier name
        // is added again rather than replacing it.
        if(keys != null) {
        	for(String key : keys) {
        		builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
        	}
        }

        String worldID = SessionImpl.getInstance().getWorld();
        // worldId is left out entirely when the session world is null or empty.
        if( !TextUtils.isEmpty(worldID) ) {
        	builder.appendQueryParameter("worldId", worldID);
        }
        
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
	}
	
	public static Uri getRewardedUri() {
		
        Uri.Builder builder = new Uri.Builder();

		String scheme = getScheme();
		builder.scheme(scheme);
        
        builder.authority("app.event.manager");
        builder.path("purchase");
        builder.appendQueryParameter("resultCode", "0");

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
	}

	public static void startDeepLink(Uri uri) {

		Intent iap = new Intent();
		iap.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the intent is started from the application context rather
		// than from an activity.
		iap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		iap.setData(uri);

		Context context = ActivityManager.getInstance().getApplicationContext();
		try {
			context.startActivity(iap);
		}catch(ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getScheme() {
		// Game code abc gives nmabc here and nmiapabc from getIAPScheme.
		return "nm" + ConfigurationImpl.getInstance().getGameCode();
	}

	public static String getIAPScheme() {
		return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
	}
}
