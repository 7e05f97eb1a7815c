package com.cynovia.common;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the Unity plug-ins: the main-thread handler their calls are posted to, and the
 * plug-in classes that want the activity's lifecycle calls.
 */
public class Common {
    /** When true, the security plug-in registers nothing and each of its calls returns at once. */
    public static final boolean UNUSE_SECURITY = false;

    private static Handler handler;
    private static final List<Class<?>> activityHandlers = new ArrayList<Class<?>>();

    public static synchronized Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public static synchronized void addActivityHandler(Class<?> handlerClass) {
        if (!activityHandlers.contains(handlerClass))
            activityHandlers.add(handlerClass);
    }

    /**
     * Calls the public static method of this name and parameter types on each registered class
     * that has one.
     */
    public static void callActivityHandlers(String name, Class<?>[] types, Object... args) {
        List<Class<?>> classes;
        synchronized (Common.class) {
            classes = new ArrayList<Class<?>>(activityHandlers);
        }
        for (Class<?> c : classes) {
            Method method;
            try {
                method = c.getMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(null, args);
            } catch (Exception e) {
                Log.PrintStackTrace(e);
            }
        }
    }
}
