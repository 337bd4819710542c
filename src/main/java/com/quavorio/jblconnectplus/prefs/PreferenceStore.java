package com.quavorio.jblconnectplus.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Flags in the app's default preferences (the file the portable part's JBLConnectPreferences
 * writes, e.g. FIRST_TIME_RUN_OLD_DEV).
 */
public class PreferenceStore {
    public static boolean getBoolean(String key, Context context, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /** Sets the flag key. */
    public static void save(String key, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, true).apply();
    }
}
