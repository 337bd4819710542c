/*
 * Bass boost levels, decodable from an integer or from a string code, with OFF as the result for
 * every unmatched input.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class BassBoostStatus(value: Int, sourceType: String) {
    OFF(0, "OFF"),
    NORMAL(1, "NORMAL"),
    BASS_BOOST_PLUS(2, "BASS_BOOST_PLUS");

    val value = value
    val sourceType = sourceType

    companion object {
        /**
         * 1 and 2 give the two boost levels, while 0 and any unmatched integer give OFF.
         */
        fun getAuraCastType(sourceType: Int): BassBoostStatus {
            return when (sourceType) {
                1    -> NORMAL
                2    -> BASS_BOOST_PLUS
                else -> OFF
            }
        }

        /**
         * The text "11" also maps to BASS_BOOST_PLUS, while the integer 11 gives OFF. Null or
         * empty text gives OFF.
         */
        fun getAuraCastType(sourceType: String?): BassBoostStatus {
            if (TextUtils.isEmpty(sourceType)) {
                return OFF
            }
            when (sourceType) {
                "1", "01" -> {
                    return NORMAL
                }

                "2", "02" -> {
                    return BASS_BOOST_PLUS
                }

                "11" -> {
                    return BASS_BOOST_PLUS
                }
            }
            return OFF
        }
    }
}
