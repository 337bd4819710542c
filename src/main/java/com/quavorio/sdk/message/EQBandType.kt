package com.quavorio.sdk.message

/** The filter of one EQ band, as its type byte in the 0x97/0x99 frames. */
enum class EQBandType(val type: Byte) {
    PEAKING_EQ(0x00),
    LOW_SHELF_FILTER(0x01),
    HIGH_SHELF_FILTER(0x02),
    LOW_PASS_FILTER(0x03),
    HIGH_PASS_FILTER(0x04);

    companion object {
        /** PEAKING_EQ for an unknown type byte. */
        @JvmStatic
        fun getEqBandType(type: Byte): EQBandType = entries.firstOrNull { it.type == type } ?: PEAKING_EQ
    }
}
