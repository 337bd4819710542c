/*
 * Static getters and putters over a private preferences file named by mAppName, using apply() so
 * writes reach disk in the background. Every getter and every put method uses that named file.
 * setBoolean alone writes to the default shared preferences, which JBLConnectPreferences also
 * uses, so a value stored through it is not seen by getBoolean here.
 */
package com.quavorio.jbl.portable.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPHelper {
    /**
     * Name of the preferences file, opened in MODE_PRIVATE so that only this app can read it.
     */
    private static final String mAppName = "JBLLink";
    private static final String KEY_HM_DEVICES_LIST = "KEY_HM_DEVICES_LIST";

    /**
     * Reads the named file, so values must come from putBoolean rather than setBoolean.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * The primitive result is boxed, so the returned Float is never null.
     */
    public static Float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    /**
     * Each getter returns defaultValue when the key is absent. Reading a key stored as another
     * type throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Each put opens its own editor, so storing several keys costs one apply per key.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE).edit();
        sharedPreferences.putBoolean(key, value);
        sharedPreferences.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE).edit();
        sharedPreferences.putFloat(key, value);
        sharedPreferences.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE).edit();
        sharedPreferences.putInt(key, value);
        sharedPreferences.apply();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE).edit();
        sharedPreferences.putLong(key, value);
        sharedPreferences.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(mAppName, Context.MODE_PRIVATE).edit();
        sharedPreferences.putString(key, value);
        sharedPreferences.apply();
    }
}
