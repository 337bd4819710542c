/*
 * Band parameters of a multi-band EQ, each with filter type, gain, frequency, Q and sample rate,
 * tagged with the EQ's category.
 */
package com.quavorio.sdk.message

import java.util.ArrayList

/** A multi-band EQ: one Parameter a band (the preset EQ files' "params"). */
open class AdvancedPresetEQPayload {
    open var rawBytes: ByteArray? = null
    /**
     * SetAdvancedEQCommand turns each gain into a level byte by truncating it, so a gain of -3.7f
     * gives -3.
     */
    var params: ArrayList<Parameter> = ArrayList()
    var categoryId: EQCategory = EQCategory.CUSTOM

    class Parameter {
        var sampleRate: Int = 48000
        var type: EQBandType = EQBandType.PEAKING_EQ
        var gain: Float = 0f
        var frequency: Float = 0f
        var qValue: Float = 0f

        override fun toString(): String =
            "Parameter(sampleRate=$sampleRate, type=$type, gain=$gain, frequency=$frequency, qValue=$qValue)"
    }
}
