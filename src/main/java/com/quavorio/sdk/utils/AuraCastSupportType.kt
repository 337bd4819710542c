/*
 * Whether Auracast is supported, decodable from an integer or from a one- or two-digit string.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class AuraCastSupportType(value: Int, sourceType: String) {
    UNKNOWN(-1, "Unknown"),
    NO_AURACAST(0, "NO_AURACAST"),
    AURACAST(1, "AURACAST");

    val value = value
    val sourceType = sourceType

    companion object {
        /**
         * Only 0 and 1 match, and any other integer gives UNKNOWN.
         */
        fun getAuracastSourceType(sourceType: Int): AuraCastSupportType {
            return when (sourceType) {
                0    -> NO_AURACAST
                1    -> AURACAST
                else -> UNKNOWN
            }
        }

        /**
         * Null or empty text gives UNKNOWN. Unlike AuraCastStatus, "02" is not accepted here and
         * also gives UNKNOWN, as does text with spaces, such as " 1".
         */
        fun getAuracastSourceType(sourceType: String?): AuraCastSupportType {
            if (TextUtils.isEmpty(sourceType)) {
                return UNKNOWN
            }
            when (sourceType) {
                "0", "00" -> {
                    return NO_AURACAST
                }
                "1", "01" -> {
                    return AURACAST
                }
            }
            return UNKNOWN
        }
    }
}
