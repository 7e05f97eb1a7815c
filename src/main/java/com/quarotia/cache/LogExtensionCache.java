/*
 * Keeps one shared in-memory map of string keys and values, and tells registered listeners about
 * each insert, overwrite and removal. Callers get the single instance through getInstance,
 * register listeners, then call put, get and remove. Each mutating call changes the map first and
 * then notifies, so listeners see the map in its new state. Values are held as Object, but only
 * String values are returned or announced.
 */
package com.quarotia.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogExtensionCache {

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

        // Listeners run in registration order and receive the live map itself. A listener that
        // registers another listener inside this loop makes the ArrayList iterator throw
        // ConcurrentModificationException.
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

        // The result is the map's live key view, so later puts and removes show through it.
        return cache.keySet();
    }

    public String put(String key, String value) {
        if(cache == null) {
            return null;
        }

        // HashMap.put returns the previous value, and that decides between a put and an update
        // event. For example, put("a","x") fires a put event and returns null; a later
        // put("a","y") fires an update event and returns "x".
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

        // A key that is absent returns null and notifies no one.
        Object object = cache.remove(key);

        if(object == null) {
            return null;
        }

        if(object instanceof String) {
            notifyElementRemoved(key);
            return (String) object;
        } else {
            return null;
        }
    }

    /**
     * The JVM initializes this holder, and so creates the instance, only on the first getInstance
     * call. Class initialization makes that creation thread-safe without locking.
     */
    private static class LogExtensionCacheHolder {
        static final LogExtensionCache instance = new LogExtensionCache();
    }

    private LogExtensionCache() {
        cache = new HashMap<>();
        cacheEventListenerList = new ArrayList<>();
    }

    public static LogExtensionCache getInstance() {
        return LogExtensionCacheHolder.instance;
    }
}
