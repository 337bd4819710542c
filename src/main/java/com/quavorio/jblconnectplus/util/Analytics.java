package com.quavorio.jblconnectplus.util;

import android.content.Context;

import com.quavorio.jblconnectplus.core.log.DebugLog;

/**
 * The connect-plus part's app events, screens and user properties. Its analytics library is not
 * part of this build, so they are written to the log.
 */
public class Analytics {
    /** An event, with an optional value or parameter map. */
    public static void logEvent(String event, Object... values) {
        DebugLog.info("Analytics event", event, DebugLog.join(values));
    }

    public static void trackScreen(String screen, Context context) {
        DebugLog.info("Analytics screen", screen, context == null ? "" : context.getClass().getSimpleName());
    }

    public static void setProperty(String name, String value) {
        DebugLog.info("Analytics property", name + "=" + value);
    }
}
