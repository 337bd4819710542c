/*
 * Group types with integer codes, where the byte 1 or 2 decodes to a type.
 */
package com.quavorio.sdk.utils

enum class AuraCastGroupType(value: Int, sourceType: String) {
    UNKNOWN(-1, "Unknown"),
    STEREO(1, "STEREO"),
    PARTY(2, "PARTY");
    val value:Int = value
    val sourceType:String= sourceType

    companion object {
        /**
         * Any other byte, including 0, falls back to UNKNOWN, whose stored code -1 is never
         * matched.
         */
        fun valueOf(status: Byte): AuraCastGroupType {
            return when (status) {
                0x01.toByte() -> STEREO
                0x02.toByte()-> PARTY
                else -> UNKNOWN
            }
        }
    }
}
