/*
 * Describes one EQ preset read by Gson from the JSON keys displayName, categoryId and params, with
 * defaults applied for missing keys.
 */
package com.quavorio.jbl.portable.model

import com.google.gson.annotations.SerializedName
import com.quavorio.sdk.message.AdvancedPresetEQPayload

data class PresetModel(
    @SerializedName("displayName")
    var displayName: String? = null,
    @SerializedName("categoryId")
    var categoryId: String = "SIGNATURE",
    @SerializedName("params")
    var params: ArrayList<AdvancedPresetEQPayload.Parameter> = ArrayList()
)
