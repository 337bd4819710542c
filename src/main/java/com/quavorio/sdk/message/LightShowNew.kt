/*
 * Pairs each light show mode with a one-byte code and a display name. valueOf(Byte) turns a
 * received byte back into a mode, and getLightShow picks which modes to offer for a product id.
 */
package com.quavorio.sdk.message

enum class LightShowNew(var type: Byte, var displayName: String) {
    /**
     * toByte() gives a signed value, so 0x8C is stored as -116. Comparisons must convert their
     * literals the same way.
     */
    FREEZE(0x8C.toByte(), "FREEZE"),
    BOUNCE(0x89.toByte(), "BOUNCE"),
    TRIM(0x8A.toByte(), "TRIM"),
    SWITCH(0x8B.toByte(), "SWITCH"),
    NEON(0x81.toByte(), "NEON"),
    LOOP(0x88.toByte(), "LOOP"),
    WARNING(0x91.toByte(), "WARNING"),
    OFF(0xFF.toByte(), "OFF");

    companion object {
        /**
         * Overloads the generated valueOf(String). Any unlisted byte, such as 0x00, maps to
         * FREEZE, so callers cannot tell it apart from a real FREEZE code.
         */
        fun valueOf(value: Byte): LightShowNew {
            return when (value) {
                0x89.toByte() -> BOUNCE
                0x8A.toByte() -> TRIM
                0x8B.toByte() -> SWITCH
                0x81.toByte() -> NEON
                0x88.toByte() -> LOOP
                0x91.toByte() -> WARNING
                0x8C.toByte() -> FREEZE
                0xFF.toByte() -> OFF
                else -> {
                    // unknown values fall back to FREEZE
                    LightShowNew.FREEZE
                }
            }
        }


        const val JBL_XTREME_5 = "2169"
        const val JBL_GO_5 = "2168"
        const val JBL_GRIP = "2132"

        /**
         * Only the first two pid constants get dedicated lists, and they ignore isNewLightShow.
         * Every other pid, including the third constant, is chosen by the flag. OFF is never
         * offered.
         */
        fun getLightShow(pid: String, isNewLightShow: Boolean = false): List<LightShowNew> {
            if (pid == JBL_XTREME_5) {
                return listOf(BOUNCE, LOOP, TRIM, SWITCH, FREEZE, NEON)
            } else if (pid == JBL_GO_5) {
                return listOf(BOUNCE, LOOP, SWITCH, FREEZE)
            }

            if (isNewLightShow)
                return listOf(FREEZE, BOUNCE, TRIM, SWITCH, NEON)
            else
                return listOf(FREEZE, TRIM, BOUNCE, WARNING)
        }

    }


}
