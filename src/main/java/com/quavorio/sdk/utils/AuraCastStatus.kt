/*
 * Auracast status, with decoders for integer codes and for text codes.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class AuraCastStatus(value: Int, sourceType: String) {
    UNKNOWN(-1, "Unknown"),
    NO_AURACAST(0, "NO_AURACAST"),
    AURACAST(1, "AURACAST");

    val value = value
    val sourceType = sourceType

    companion object {
        /**
         * Integer codes other than 0 and 1 give UNKNOWN.
         */
        fun getAuraCastType(sourceType: Int): AuraCastStatus {
            return when (sourceType) {
                0    -> NO_AURACAST
                1    -> AURACAST
                else -> UNKNOWN
            }
        }

        /**
         * Null or empty text gives UNKNOWN, and "01" and "02" both map to AURACAST. The text form
         * therefore accepts a value the integer decoder rejects: "02" is AURACAST, while 2 is
         * UNKNOWN.
         */
        fun getAuraCastType(sourceType: String?): AuraCastStatus {
            if (TextUtils.isEmpty(sourceType)) {
                return UNKNOWN
            }
            when (sourceType) {
                "0", "00" -> {
                    return NO_AURACAST
                }
                "1", "01", "02" -> {
                    return AURACAST
                }
            }
            return UNKNOWN
        }
    }
}
