/*
 * Maps numeric button ids to effect buttons that carry display names.
 */
package com.quavorio.sdk.utils

enum class DjEffectButton(val id: Int, val patternName: String) {
    BUTTON_UNKNOWN(0, "TONE_UNKNOWN"),
    BUTTON_1(1, "BUTTON_1"),
    BUTTON_2(2, "BUTTON_2"),
    BUTTON_3(3, "BUTTON_3");

    override fun toString(): String {
        return "DjEffectButton{" +
                "Id=" + id +
                ", Name='" + patternName + '\'' +
                '}'
    }

    companion object {
        @JvmStatic
        fun getByValue(status: Int): DjEffectButton = values().run {
            firstOrNull { it.id == status } ?: BUTTON_UNKNOWN
        }
    }
}
