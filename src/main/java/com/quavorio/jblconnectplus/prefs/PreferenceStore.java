/*
 * Static helpers over the default shared preferences. Each getter passes its default through, and
 * each putter writes with apply, so the value is in memory at once and reaches disk later. getMap
 * and removeEntry work on a separately named private file instead. Every call takes a Context to
 * find the file, and none of them caches it.
 */
package com.quavorio.jblconnectplus.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Flags and values in the app's default preferences (the file the portable part's
 * JBLConnectPreferences writes, e.g. FIRST_TIME_RUN_OLD_DEV); a named map is a preference file of
 * its own.
 */
public class PreferenceStore {
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key that is missing reads as false.
     */
    public static boolean getBoolean(String key, Context context) {
        return getBoolean(key, context, false);
    }

    public static boolean getBoolean(String key, Context context, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Sets the flag key. */
    public static void save(String key, Context context) {
        // This only ever sets a flag to true; clearing one takes putBoolean with false.
        putBoolean(key, true, context);
    }

    public static int getInt(String key, Context context, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(String key, Context context, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(String key, Context context, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(String key, Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Map<String, ?> getMap(String name, Context context) {
        // getAll returns every entry of the named file, and a file with nothing in it gives an
        // empty map. The returned map must not be modified.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    public static void removeEntry(String name, String key, Context context) {
        // Removing a key that is not present changes nothing.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
