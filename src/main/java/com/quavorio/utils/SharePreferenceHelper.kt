/*
 * Reads and writes typed values by key in the private preferences file share_preference_helper,
 * fetching the file again on each call.
 */
package com.quavorio.utils

import android.content.Context
import android.content.SharedPreferences

/** Small values kept across launches, in one preferences file. */
object SharePreferenceHelper {
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("share_preference_helper", Context.MODE_PRIVATE)

    /**
     * Returns default when the key is absent; a key stored as another type makes the platform
     * throw ClassCastException.
     */
    fun getString(context: Context, key: String, default: String?): String? = prefs(context).getString(key, default)

    /**
     * apply() updates the in-memory copy at once and writes to disk later; a null value removes
     * the key.
     */
    fun setString(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean = prefs(context).getBoolean(key, default)

    fun setBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

    fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun setInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getLong(context: Context, key: String, default: Long): Long = prefs(context).getLong(key, default)

    fun setLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()
}
