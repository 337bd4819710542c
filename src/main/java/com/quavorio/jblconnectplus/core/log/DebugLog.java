/*
 * Joins the parts of a message and writes them to logcat under one tag, at debug, info, warning or
 * error level, skipping each level while the log is switched off. The short and long-named methods
 * forward to those four, and the trace helpers log the current call stack.
 */
package com.quavorio.jblconnectplus.core.log;

import android.util.Log;

/**
 * The connect-plus part's debug log: every part of a message is joined with spaces and written to
 * logcat while the log is enabled.
 */
public class DebugLog {
    private static final String TAG = "JBLConnect";
    /**
     * Starts on, so messages are written unless setEnabled(false) has run.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) sb.append(' ');
            // A Throwable becomes its full stack trace, and any other part, null included, its
            // String.valueOf text; for example, join("read", 3, null) gives "read 3 null".
            sb.append(p instanceof Throwable ? Log.getStackTraceString((Throwable) p) : String.valueOf(p));
        }
        return sb.toString();
    }

    public static void log(Object... parts) {
        if (enabled) Log.d(TAG, join(parts));
    }

    public static void debug(Object... parts) {
        log(parts);
    }

    public static void d(Object... parts) {
        log(parts);
    }

    public static void logDebug(Object... parts) {
        log(parts);
    }

    public static void info(Object... parts) {
        if (enabled) Log.i(TAG, join(parts));
    }

    public static void i(Object... parts) {
        info(parts);
    }

    public static void logInfo(Object... parts) {
        info(parts);
    }

    public static void warn(Object... parts) {
        if (enabled) Log.w(TAG, join(parts));
    }

    public static void logWarning(Object... parts) {
        warn(parts);
    }

    public static void error(Object... parts) {
        if (enabled) Log.e(TAG, join(parts));
    }

    public static void e(Object... parts) {
        error(parts);
    }

    public static void logError(Object... parts) {
        error(parts);
    }

    public static void logSeparator() {
        log("----------------------------------------");
    }

    /** Logs where it is called from. */
    public static void trace() {
        // The Throwable is created here, so its stack trace shows the caller of trace, through
        // dumpStackTrace when called that way.
        log(Log.getStackTraceString(new Throwable("trace")));
    }

    public static void dumpStackTrace() {
        trace();
    }

    public static void printStackTrace(Object... parts) {
        // Logs the joined parts, a space, then the stack trace, all as one message.
        log(join(parts), Log.getStackTraceString(new Throwable("trace")));
    }

    /** Starts a new section of the log (an upgrade, a screen). */
    public static void reset() {
        logSeparator();
    }

    public static void clear() {
        logSeparator();
    }
}
