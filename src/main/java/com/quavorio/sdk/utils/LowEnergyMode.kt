/*
 * Maps an int or string support flag to an enum state: 0 gives NOTSUPPORT, 1 gives SUPPORT, and
 * anything else gives UNKNOWN.
 */
package com.quavorio.sdk.utils

import android.text.TextUtils

enum class LowEnergyMode(val value: Int, val status: String){
    UNKNOWN(-1, "Unknown"), NOTSUPPORT(0, "NOTSUPPORT"), SUPPORT(1, "SUPPORT")
    ;
    companion object {

        fun getLowEnergyMode(status: Int): LowEnergyMode {
            return when (status) {
                0 -> NOTSUPPORT
                1 -> SUPPORT
                else -> UNKNOWN
            }
        }

        fun getLowEnergyMode(status: String?): LowEnergyMode {
            // Null or empty input yields UNKNOWN, and the string form also accepts zero-padded
            // codes such as "01".
            if (TextUtils.isEmpty(status)) return UNKNOWN
            return when (status) {
                "0", "00" -> NOTSUPPORT
                "1", "01" -> SUPPORT
                else -> UNKNOWN
            }
        }


    }
}
