/*
 * Serializable record of a requested radio type and whether switching to it succeeded, defaulting
 * to FM and false.
 */
package com.quavorio.jbl.portable.ui.tuner3

import com.quavorio.sdk.message.RadioInfo
import java.io.Serializable

class SwitchRadioType : Serializable {
    var radioType: RadioInfo.Type = RadioInfo.Type.FMRadio
    var switchSuccess: Boolean = false

    override fun toString(): String {
        return "SwitchRadioType(radioType=$radioType, switchResult=$switchSuccess)"
    }

    companion object {
        /**
         * Fixed value, so serialized instances stay readable after the class changes.
         */
        private const val serialVersionUID = -2163439767072627487L
    }
}
