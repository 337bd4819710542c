/*
 * Parses a connected flag sent as text into one of three states.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class LLStereoConnectedType(val value: Int, val sourceType: String) {
    UNKNOWN(-1, "Unknown"),
    NO_LL_STEREO_CONNECTED(0, "NO_LL_STEREO_CONNECTED"),
    LL_STEREO_CONNECTED(1, "LL_STEREO_CONNECTED");

    companion object {
        /**
         * Null, empty text, or anything other than "0", "00", "1" or "01" maps to UNKNOWN, so
         * unexpected input never throws.
         */
        fun getLLStereoConnectedType(sourceType: String?): LLStereoConnectedType {
            if (TextUtils.isEmpty(sourceType)) {
                return UNKNOWN
            }
            return when (sourceType) {
                "0", "00" -> NO_LL_STEREO_CONNECTED
                "1", "01" -> LL_STEREO_CONNECTED
                else -> UNKNOWN
            }
        }
    }
}
