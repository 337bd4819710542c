package com.quavorio.jblconnectplus.core.log;

import android.util.Log;

/**
 * The connect-plus part's debug log.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
