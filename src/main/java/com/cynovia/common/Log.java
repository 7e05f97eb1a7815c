package com.cynovia.common;

/**
 * The Unity plug-ins' log, over android.util.Log. Print writes only while debug is on; errors,
 * warnings and stack traces always.
 */
public class Log {
    private static final String TAG = "Unity";

    public static boolean debug = false;

    public static void Print(String msg) {
        if (debug)
            android.util.Log.d(TAG, msg);
    }

    public static void PrintError(String msg) {
        android.util.Log.e(TAG, msg);
    }

    public static void PrintWarning(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void PrintStackTrace(Exception e) {
        android.util.Log.e(TAG, e.toString(), e);
    }
}
