/*
 * Pairs each EQ category's id in the older scheme with its id in the newer one and converts in
 * both directions. Each lookup compares its input against fixed literals rather than the entries,
 * so adding an entry also needs a branch in each function. Ids not listed fall back to SIGNATURE.
 */
package com.quavorio.sdk.message

enum class EQCategoryMapperProtocol4 constructor(var old: Byte, var `new`: Byte) {
    EQ_BASS_BOOST_1(0x01.toByte(), 0x50.toByte()),
    VOCAL(0x03.toByte(), 0x02.toByte()),
    SIGNATURE(0x06.toByte(), 0x80.toByte()),
    RELAXING(0x07.toByte(), 0x81.toByte()),
    ENERGETIC(0x08.toByte(), 0x82.toByte()),
    EXTREME(0x09.toByte(), 0x83.toByte()),
    RESERVED_2(0x22.toByte(), 0x85.toByte()),
    CUSTOM(-0x3f, -0x3f),
    CUSTOM_C2(-0x3e, -0x3f);

    companion object {

        /*Mapping old category id to new */
        fun getNewCategoryId(oldId: Byte): Byte {
            // For example, 0x07 returns 0x81, which is -127 as a signed Byte; the literals use
            // toByte so that Byte is compared with Byte.
            if (oldId == 0x01.toByte()) {
                return EQ_BASS_BOOST_1.new
            } else if (oldId == 0x03.toByte()) {
                return VOCAL.new
            } else if (oldId == 0x06.toByte()) {
                return SIGNATURE.new
            } else if (oldId == 0x07.toByte()) {
                return RELAXING.new
            } else if (oldId == 0x08.toByte()) {
                return ENERGETIC.new
            } else if (oldId == 0x09.toByte()) {
                return EXTREME.new
            } else if (oldId == 0x22.toByte()) {
                return RESERVED_2.new
            } else if (oldId == (-0x3f).toByte()) {
                return CUSTOM.new
            } else if (oldId == (-0x3e).toByte()) {
                return CUSTOM_C2.new
            }

            // Any unlisted old id returns 0x80.
            return SIGNATURE.new
        }

        /*Mapping new category id to old */
        fun getOldCategoryId(oldId: Byte): Byte {
            // Here oldId carries a new-scheme id, so 0x50 returns 0x01.
            if (oldId == 0x50.toByte()) {
                return EQ_BASS_BOOST_1.old
            } else if (oldId == 0x02.toByte()) {
                return VOCAL.old
            } else if (oldId == 0x80.toByte()) {
                return SIGNATURE.old
            } else if (oldId == 0x81.toByte()) {
                return RELAXING.old
            } else if (oldId == 0x82.toByte()) {
                return ENERGETIC.old
            } else if (oldId == 0x83.toByte()) {
                return EXTREME.old
            } else if (oldId == 0x85.toByte()) {
                return RESERVED_2.old
            } else if (oldId == (-0x3f).toByte()) {
                return CUSTOM_C2.old
            }

            // Any unlisted new id returns 0x06.
            return SIGNATURE.old
        }
    }
}
