/*
 * Parses a support flag, given as text or as an integer, into one of three states.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class LLSSupportType(val value: Int, val sourceType: String) {
    UNKNOWN(-1, "Unknown"), 
    NO_LLS(0, "NO_LLS"), 
    LLS(1, "LLS");

    companion object {
        fun getLLSType(sourceType: String?): LLSSupportType {
            // TextUtils.isEmpty treats null and "" alike, so both give UNKNOWN.
            if (TextUtils.isEmpty(sourceType)) {
                return UNKNOWN
            }
            // Only exact "0"/"00" or "1"/"01" match, so " 1" or "2" falls to UNKNOWN.
            return when (sourceType) {
                "0", "00" -> NO_LLS
                "1", "01" -> LLS
                else -> UNKNOWN
            }
        }

        fun getLLSType(sourceType: Int): LLSSupportType {
            return when (sourceType) {
                0 -> NO_LLS
                1 -> LLS
                else -> UNKNOWN
            }
        }
    }
}
