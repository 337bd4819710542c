/*
 * Parses a low-energy flag from an int, byte or string into a status enum. Every parser maps 0 to
 * NormalMode and 1 to LowEnergyMode, the reverse of the value fields those constants carry.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class LowEnergyStatus(val value: Int, val status: String){
    UNKNOWN(-1, "Unknown"), LowEnergyMode(0, "LowEnergyMode"), NormalMode(1, "NormalMode")
    ;
    companion object {

        fun getLowEnergyStatus(status: Int): LowEnergyStatus {
            return when (status) {
                0 -> NormalMode
                1 -> LowEnergyMode
                else -> UNKNOWN
            }
        }
        fun valueOf(status: Byte): LowEnergyStatus {
            return when (status) {
                0.toByte() -> NormalMode
                1.toByte() -> LowEnergyMode
                else -> UNKNOWN
            }
        }

        fun getLowEnergyStatus(status: String?): LowEnergyStatus {
            if (TextUtils.isEmpty(status)) return UNKNOWN
            // Unlike the int and byte parsers, any unrecognised non-empty string, such as "2",
            // falls back to NormalMode, so only null or empty input gives UNKNOWN.
            return when (status) {
                "0", "00" -> NormalMode
                "1", "01" -> LowEnergyMode
                else -> NormalMode
            }
        }


    }
}
