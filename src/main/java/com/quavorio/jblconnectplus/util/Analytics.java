package com.quavorio.jblconnectplus.util;

import android.util.Log;

import java.util.Map;

/**
 * The connect-plus part's app events and user properties, written to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void trackEvent(String category, String action) {
        Log.i(TAG, category + " " + action);
    }

    public static void trackEventWithParams(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void setProperty(String name, String value) {
        Log.i(TAG, name + "=" + value);
    }
}
