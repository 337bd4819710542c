/*
 * Serializable settings for a music button, holding a button id and an action byte, both
 * defaulting to 0x01.
 */
package com.quavorio.sdk.message

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class OneTouchMusicButtonSettings : Serializable {

    /**
     * music button
     */
    @SerializedName("buttonId")
    var buttonId: Byte = 0x01

    /**
     * 功能类型
     */
    @SerializedName("action")
    var action: Byte = 0x01


}
