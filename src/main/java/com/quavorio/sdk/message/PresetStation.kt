/*
 * Holds a radio station and its preset index as a mutable, Java-serializable value, with toString
 * for logging.
 */
package com.quavorio.sdk.message

import java.io.Serializable

class PresetStation: Serializable  {
    var station : RadioInfo.Station? = null
    var presetIndex = -1

    override fun toString(): String {
        return "PresetStation(station=$station, presetIndex=$presetIndex)"
    }

    companion object {
        private const val serialVersionUID = 7240203550819336370L
    }
}
