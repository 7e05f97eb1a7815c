/*
 * Keeps one shared in-memory string map with put, update and remove notifications to registered
 * listeners, reached through getInstance. It works like LogExtensionCache, except that removing a
 * String entry also clears the cookie stored under the same key. To do this, remove uses the
 * application context held by ActivityManager and passes it to CookieHelper. Mutating calls change
 * the map before any listener runs.
 */
package com.quarotia.cache;

import android.content.Context;

import com.quarotia.core.ActivityManager;
import com.quarotia.util.CookieHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkExtensionCache {

    public interface CacheEventListener {
        void notifyElementPut(Map<String, Object> cache, String key);
        void notifyElementRemoved(Map<String, Object> cache, String key);
        void notifyElementUpdated(Map<String, Object> cache, String key);
    }

    /**
     * Assigned only in the private constructor, so for the singleton the null checks in the
     * methods below do not trigger.
     */
    private Map<String, Object> cache;
    private List<CacheEventListener> cacheEventListenerList;

    public void registerListener(CacheEventListener listener) {
        if(cacheEventListenerList == null) {
            return;
        }

        cacheEventListenerList.add(listener);
    }

    private void notifyElementPut(String key) {
        if(cacheEventListenerList == null) {
            return;
        }

        // Listeners run in registration order with the live map. Registering a listener from
        // inside a callback makes the ArrayList iterator throw ConcurrentModificationException.
        for(CacheEventListener listener : cacheEventListenerList) {
            listener.notifyElementPut(cache, key);
        }
    }

    private void notifyElementRemoved(String key) {
        if(cacheEventListenerList == null) {
            return;
        }

        for(CacheEventListener listener : cacheEventListenerList) {
            listener.notifyElementRemoved(cache, key);
        }
    }

    private void notifyElementUpdated(String key) {
        if(cacheEventListenerList == null) {
            return;
        }

        for(CacheEventListener listener : cacheEventListenerList) {
            listener.notifyElementUpdated(cache, key);
        }
    }

    public Set<String> keySet() {
        if(cache == null) {
            return null;
        }

        // Live key view of the map: later changes are visible through it.
        return cache.keySet();
    }

    public String put(String key, String value) {
        if(cache == null) {
            return null;
        }

        // A null previous value means the key was new and fires a put event. A previous String
        // fires an update event and is returned, e.g. put("k","1") then put("k","2") returns "1"
        // the second time.
        Object object = cache.put(key, value);

        if(object == null) {
            notifyElementPut(key);
            return null;
        }

        if(object instanceof String) {
            notifyElementUpdated(key);
            return (String) object;
        } else {
            return null;
        }
    }

    public String get(String key) {
        if(cache == null) {
            return null;
        }

        Object object = cache.get(key);

        if(object == null) {
            return null;
        }

        if(object instanceof String) {
            return (String) object;
        } else {
            return null;
        }
    }

    public String remove(String key) {
        if(cache == null) {
            return null;
        }

        Object object = cache.remove(key);

        // A missing key returns here, before the cookie step, so no cookie is cleared and no event
        // fires.
        if(object == null) {
            return null;
        }

        if(object instanceof String) {
            // removing an entry also clears the cookie stored under the same key
            Context context = ActivityManager.getInstance().getApplicationContext();
            // The cookie is cleared before listeners are notified, so listener code already runs
            // without it.
            CookieHelper.clearZalvovanCookie(context, key);
            notifyElementRemoved(key);
            return (String) object;
        } else {
            return null;
        }
    }

    /**
     * The instance is created lazily on the first getInstance call; JVM class initialization makes
     * this thread-safe.
     */
    private static class NetworkExtensionCacheHolder {
        static final NetworkExtensionCache instance = new NetworkExtensionCache();
    }

    private NetworkExtensionCache() {
        cache = new HashMap<>();
        cacheEventListenerList = new ArrayList<>();
    }

    public static NetworkExtensionCache getInstance() {
        return NetworkExtensionCacheHolder.instance;
    }
}
