package com.quavorio.jbl.portable.ui.activities.maintab.partyboost

import android.text.TextUtils

/**
 * value is the numeric code that getAuraCastType(Int) matches, and sourceType is a text label.
 * NONE uses -1 and "Unknown" for any unmatched code.
 */
enum class PartyModeSupportedType(val value: Int, val sourceType: String) {
    NONE(-1, "Unknown"),
    PARTY_BOOST(0, "PARTY_BOOST"),
    AURACAST(1, "AURACAST");

    companion object {

        /**
         * Returns the supported party mode type for a given value.
         *
         * @param type The type value (0 for PARTY_BOOST, 1 for AURACAST).
         * @return The corresponding [PartyModeSupportedType], or [NONE] if the value is unknown.
         */
        fun getAuraCastType(type: Int): PartyModeSupportedType {
            return when (type) {
                0 -> PARTY_BOOST
                1 -> AURACAST
                else -> NONE
            }
        }

        /**
         * Returns the supported party mode type for a given string representation.
         *
         * @param type The type as a string ("0" or "00" for PARTY_BOOST, "1" or "01" for AURACAST).
         * @return The corresponding [PartyModeSupportedType], or [NONE] if the value is empty or unknown.
         */
        fun getAuraCastType(type: String?): PartyModeSupportedType {
            // Null and "" both return NONE before the when. The two-digit forms "00" and "01" are
            // accepted as well as "0" and "1".
            if (TextUtils.isEmpty(type)) return NONE
            return when (type) {
                "0", "00" -> PARTY_BOOST
                "1", "01" -> AURACAST
                else -> NONE
            }
        }
    }
}
