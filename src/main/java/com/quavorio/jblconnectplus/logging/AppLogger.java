package com.quavorio.jblconnectplus.logging;

import android.util.Log;

/**
 * The connect-plus part's log.
 */
public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
