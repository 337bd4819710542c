/*
 * Holds one ambient sound entry with its display, playback and lighting fields, and is
 * serializable so the whole object can be passed or stored. toString lists every field except
 * iconChecked and iconHL.
 */
package com.quavorio.jbl.portable.model

import java.io.Serializable

class AmbientSoundModel : Serializable {
    val serialVersionUID = -4211449776975163975L

    var title: String? = null

    var isChecked = false

    var path: String? = null

    var icon = ""

    var alias = ""

    var iconChecked = ""

    var iconHL = ""

    var resId = ""

    /**
     * soundId and streamID start at 0 until a sound is loaded or played.
     */
    var soundId: Int = 0

    var streamID = 0

    var lightPackageId = ""

    var patternId = ""

    /**
     * The colour loop flag defaults to 1.
     */
    var colorLoop: Byte = 0x01

    var customColor = ""

    var packageName = ""

    override fun toString(): String {
        return "AmbientSoundModel{" +
                "mTitle='" + title + '\'' +
                ", isChecked=" + isChecked +
                ", path='" + path + '\'' +
                ", icon=" + icon +
                ", alias=" + alias +
                ", resId=" + resId +
                ", soundId=" + soundId +
                ", streamID=" + streamID +
                ", lightPackageId=" + lightPackageId +
                ", patternId=" + patternId +
                ", colorLoop=" + colorLoop +
                ", customColor=" + customColor +
                ", packageName=" + packageName +
                '}'.toString()
    }
}
