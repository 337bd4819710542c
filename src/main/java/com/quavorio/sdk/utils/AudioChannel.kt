/*
 * Channel codes from the wire; any other value gives UNKNOWN, and the Byte overloads widen with
 * sign, so byte 0xFF reads as -1.
 */
package com.quavorio.sdk.utils

enum class AudioChannel(val value: Int) {
    NONE_CHANNEL(0),
    STEREO_LEFT(1),
    STEREO_RIGHT(2),
    UNKNOWN(-1);

    companion object {
        @JvmStatic
        fun getChannel(channel: Int): AudioChannel = entries.firstOrNull { it.value == channel } ?: UNKNOWN

        @JvmStatic
        fun getChannel(channel: Byte): AudioChannel = getChannel(channel.toInt())

        @JvmStatic
        fun valueOf(channel: Byte): AudioChannel = getChannel(channel.toInt())
    }
}
