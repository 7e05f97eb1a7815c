/*
 * Builds a purchase deep-link URI from configuration, session and cached network extension values,
 * and launches any URI as a VIEW intent from the application context. The purchase URI's scheme is
 * "nmiap" plus the game code; getScheme builds the same kind of scheme with the "nm" prefix.
 */
package com.quarotia.uiview.chinarnauth;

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

public class ChinaRNAuthDeepLinkManager {
    private static final String TAG = ChinaRNAuthDeepLinkManager.class.getName();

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
        // A null key set adds no extension parameters; each key's value is looked up again from
        // the cache while iterating.
        Set<String> set = NetworkExtensionCache.getInstance().keySet();
        if (set != null) {
            for (String key : set) {
                builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
            }
        }
        String worldID = SessionImpl.getInstance().getWorld();
        // worldId is left out entirely when the session world is null or empty, rather than sent
        // blank.
        if (!TextUtils.isEmpty(worldID)) {
            builder.appendQueryParameter("worldId", worldID);
        }
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed when starting from the application context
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
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
