/*
 * Enumerates audio sources, each with an integer code and a display label, and turns raw integer
 * or byte codes back into constants.
 */
package com.quavorio.sdk.utils

enum class AudioSource(value: Int, audioSource: String) {
    UNKNOWN(-1, "Unknown"),
    NO_AUDIO(0, "NO_AUDIO"),
    BT_A2DP(1, "BT_A2DP"),
    AUX_IN(2, "AUX_IN"),
    RECEIVER_PLAYING(3, "RECEIVER_PLAYING"),
    FM_AUDIO(4, "FM_AUDIO"),
    DAB_AUDIO(5, "DAB_AUDIO");

    val value = value
    val audioSource = audioSource

    companion object {

        /**
         * Codes 0 to 5 map to their constants, and any other integer, including -1, gives UNKNOWN.
         */
        @JvmStatic
        fun getSource(source: Int): AudioSource {
            return when (source) {
                0 -> NO_AUDIO
                1 -> BT_A2DP
                2 -> AUX_IN
                3 -> RECEIVER_PLAYING
                4 -> FM_AUDIO
                5 -> DAB_AUDIO
                else -> UNKNOWN
            }
        }

        /**
         * Unlike getSource, an unmatched byte falls back to NO_AUDIO rather than UNKNOWN, so
         * (-1).toByte() gives NO_AUDIO.
         */
        fun valueOf(aSource: Byte): AudioSource {
            return when (aSource) {
                (0).toByte() -> NO_AUDIO
                (1).toByte() -> BT_A2DP
                (2).toByte() -> AUX_IN
                (3).toByte() -> RECEIVER_PLAYING
                (4).toByte() -> FM_AUDIO
                (5).toByte() -> DAB_AUDIO
                else -> NO_AUDIO
            }
        }
    }

    /**
     * Prints the code and label, for example AudioSource{mValue=1, mName='BT_A2DP'}.
     */
    override fun toString(): String {
        return "AudioSource{" +
                "mValue=" + value.toString() +
                ", mName='" + audioSource + '\'' +
                '}'
    }
}
