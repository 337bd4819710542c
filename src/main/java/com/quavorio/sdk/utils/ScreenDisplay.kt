/*
 * Converts a three-level screen display setting between enum constants, int levels, byte codes and
 * two-character strings. Int levels 0, 1 and 2 pair with bytes 0x00, 0x32 and 0x64, and the
 * strings "00", "32" and "64" spell those bytes in hex digits.
 */
package com.quavorio.sdk.utils

import kotlin.jvm.JvmStatic

enum class ScreenDisplay(val value:Int,val displayStatus: String) {
    UNKNOWN(-1, "Unknown"),
    LOW(0, "LOW"),
    MID(1, "MID"),
    HIGH(2, "HIGH");

    /**
     * The output labels value as mValue and displayStatus as mName.
     */
    override fun toString(): String {
        return "ScreenDisplay{" +
                "mValue=" + value +
                ", mName='" + displayStatus + '\'' +
                '}'
    }

    companion object {
        /**
         * Any int other than 0 or 1 gives HIGH, so -1 does not map to UNKNOWN; none of these
         * lookups ever returns UNKNOWN.
         */
        @JvmStatic
        fun getDisplayStatus(displayStatus: Int): ScreenDisplay {
            return when (displayStatus) {
                0 -> LOW
                1 -> MID
                2 -> HIGH
                else -> HIGH
            }
        }

        /**
         * Any unmatched byte falls back to LOW, unlike the int overload, which falls back to HIGH.
         */
        fun valueOf(displayStatus: Byte): ScreenDisplay {
            return when (displayStatus) {
                0x00.toByte() -> LOW
                0x32.toByte() -> MID
                0x64.toByte() -> HIGH
                else -> LOW
            }
        }

        /**
         * "32" gives MID, while lowercase or padded forms give LOW.
         */
        fun getDisplayStatus(displayStatus: String): ScreenDisplay {
            return when (displayStatus) {
                "00" -> LOW
                "32" -> MID
                "64" -> HIGH
                else -> LOW
            }
        }

        /**
         * For levels 0 to 2 this inverts valueOf: 1 gives 0x32, which valueOf turns back into MID.
         * Other ints give 0x00.
         */
        fun getDisplayStatusByte(displayStatus: Int): Byte {
            return when (displayStatus) {
                0 -> 0x00.toByte()
                1 -> 0x32.toByte()
                2 -> 0x64.toByte()
                else -> 0x00.toByte()
            }
        }
    }
}
