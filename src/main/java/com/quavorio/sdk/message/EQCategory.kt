package com.quavorio.sdk.message

/**
 * An EQ preset as the classic protocol numbers it (protocol 4 maps these ids through
 * EQCategoryMapperProtocol4). The names are the categoryId values of the preset EQ files.
 */
enum class EQCategory(val type: Byte, var displayName: String) {
    EQ_BASS_BOOST_1(0x01, "Bass Boost"),
    VOCAL(0x03, "Vocal"),
    SIGNATURE(0x06, "Signature"),
    RELAXING(0x07, "Relaxing"),
    ENERGETIC(0x08, "Energetic"),
    EXTREME(0x09, "Extreme"),
    RESERVED_1(0x21, "RESERVED_1"),
    RESERVED_2(0x22, "RESERVED_2"),
    CUSTOM(0xC1.toByte(), "Custom"),
    CUSTOM_C2(0xC2.toByte(), "Custom");

    companion object {
        /** SIGNATURE for an id this app does not know, as EQCategoryMapperProtocol4 does. */
        @JvmStatic
        fun valueOf(type: Byte): EQCategory = entries.firstOrNull { it.type == type } ?: SIGNATURE
    }
}
