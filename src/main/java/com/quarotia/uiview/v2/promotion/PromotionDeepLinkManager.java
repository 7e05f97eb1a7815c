/*
 * Builds and launches deep links for promotions. getPurchaseUri assembles a purchase URI whose
 * scheme is nmiap plus the game code. It carries store, game, product, player and tracking
 * identifiers, a fixed payment mode and callback, every NetworkExtensionCache entry as an extra
 * parameter, and the world ID when one is set. startDeepLink fires any such URI as an ACTION_VIEW
 * intent from the application context.
 */
package com.quarotia.uiview.v2.promotion;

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

public class PromotionDeepLinkManager {
    private static final String TAG = PromotionDeepLinkManager.class.getCanonicalName();

    public static Uri getPurchaseUri(String trackingId, String productCode) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(PromotionDeepLinkManager.getIAPScheme());
        builder.authority("purchase");

        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", trackingId);
        builder.appendQueryParameter("pMode", "WV");
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

        // Extension entries are appended after the fixed parameters. appendQueryParameter adds
        // rather than replaces, so a key that repeats a fixed name appears twice.
        Set<String> allKey = NetworkExtensionCache.getInstance().keySet();
        if (null != allKey) {
            for (String key : allKey) {
                builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
            }
        }

        String worldId = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(worldId)) {
            builder.appendQueryParameter("worldId", worldId);
        }

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }

    public static void startDeepLink(Uri deepLink) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is required because the intent is started from an application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(deepLink);

        Context ctx = ActivityManager.getInstance().getApplicationContext();
        // If no app handles the scheme, the exception is printed and nothing else happens.
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Game code G gives nmG here, while getIAPScheme gives nmiapG.
     */
    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
