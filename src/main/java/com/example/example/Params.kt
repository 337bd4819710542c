/*
 * Holds nullable fields that Gson fills from JSON keys of the same names, each left null when its
 * key is absent.
 */
package com.example.example

import com.google.gson.annotations.SerializedName

data class Params(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("sampleRate")
    var sampleRate: Int? = null,
    @SerializedName("frequency")
    var frequency: Int? = null,
    @SerializedName("gain")
    var gain: Int? = null,
    @SerializedName("qValue")
    var qValue: Int? = null
)
