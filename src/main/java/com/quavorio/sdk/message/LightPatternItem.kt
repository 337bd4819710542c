/*
 * Describes one light pattern as a Gson and Java serializable bean. @SerializedName maps JSON keys
 * such as "patternIcon_On" onto Kotlin properties. Each constructor sets patternId, and every
 * field it does not take stays null.
 */
package com.quavorio.sdk.message

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Arrays

class LightPatternItem : Serializable {

    @SerializedName("patternId")
    var patternId: String = ""
    @SerializedName("patternName")
    var patternName: String? = null
    @SerializedName("patternIcon_On")
    var patternIconOn: String? = null
    @SerializedName("patternIcon_Off")
    var patternIconOff: String? = null
    @SerializedName("imgForDevice")
    var imgForDevice: String? = null
    /**
     * Gson writes and reads this as a JSON array of numbers.
     */
    @SerializedName("imgData")
    var imgData: ByteArray? = null

    override fun toString(): String {
        return "LightPatternItem(patternId=$patternId, patternName=$patternName, " +
                "patternIconOn=$patternIconOn, patternIconOff=$patternIconOff, " +
                "imgForDevice=$imgForDevice, imgData=${Arrays.toString(imgData)})"
    }

    /**
     * There is no no-argument constructor, so every caller must supply an id.
     */
    constructor(id: String) {
        this.patternId = id
    }

    constructor(id: String, name: String?) {
        this.patternId = id
        this.patternName = name
    }

    constructor(id: String, name: String?, iconOn: String?, iconOff: String?) {
        this.patternId = id
        this.patternName = name
        this.patternIconOn = iconOn
        this.patternIconOff = iconOff
    }
}
